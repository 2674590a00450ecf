/*
 * Serves the accounting-note screens for notes in state "4": it lists them with per-currency
 * totals, exports the list to a spreadsheet, opens one note with its topics, taxes, annexes and
 * risk data, and shows an instance's activity history. Every GET or POST goes through
 * processRequest, which reads fldAction, runs one branch and picks a numeric page code that the
 * final switch maps to a JSP before forwarding. The HTTP session carries state between requests:
 * the list load stores "notasContables" for the later report, and "formExist" stores
 * "notaContable" and "temasConcepto" for the later "formExistTema". The "backViewTema" action
 * clears the topic-level entries that "formExistTema" stores.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.NotaContableTemaImpuesto;
import com.torleren.bbva.notascontables.dto.NotaContableTotal;
import com.torleren.bbva.notascontables.dto.Observacion;
import com.torleren.bbva.notascontables.dto.RiesgoOperacional;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TipoEvento;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.ReportesExcel;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrecierreServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * One instance of each access bean is created with the servlet and used by every request it
	 * handles; notasContablesManager serves note data and cargaAltamiraManager serves branch,
	 * currency, client, third-party and contract lookups.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	/**
	 * JSP targets for the final switch: page code 2 uses the form view, 3 the history view, 4 the
	 * report view, 5 the login view, and both 1 and 10 the list view.
	 */
	private String cs_FORM_VIEW = "/pages/PrecierreFormView.jsp";
	private String cs_LIST_VIEW = "/pages/PrecierreListView.jsp";
	private String cs_DETAIL_VIEW = "/pages/PrecierreHistoriaListView.jsp";

	private String cs_REPORT_VIEW = "/pages/PrecierreExcelView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	private int getParameterInt(HttpServletRequest request,
			String as_fieldName) {
		// A missing or empty parameter yields 0, so callers read 0 as "not supplied"; non-numeric
		// text such as "12a" makes the Integer constructor throw NumberFormatException out of this
		// method.
		return ((request.getParameter(as_fieldName) != null && !request
				.getParameter(as_fieldName).equals("")) ? (new Integer(request
				.getParameter(as_fieldName))).intValue()
				: (new Integer(0)).intValue());
	}

	private String getParameterStringUpper(HttpServletRequest request,
			String as_fieldName) {
		// A missing parameter becomes the empty string; any other value is passed through
		// StringUtils.getStringNormalized unchanged in shape by this method.
		return (request.getParameter(as_fieldName)) == null ? ""
				: StringUtils.getStringNormalized(request
						.getParameter(as_fieldName));
	}

	private String getParameterString(HttpServletRequest request,
			String as_fieldName) {
		// Returns the raw value or "" when absent, so callers can compare with "" without a null
		// check.
		return (request.getParameter(as_fieldName)) == null ? ""
				: (request.getParameter(as_fieldName));
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	private Date getParameterDate(HttpServletRequest request,
			String as_fieldName, String as_dateFormat) {
		// A missing parameter falls back to DateUtils.getSQLDate() with no arguments; otherwise
		// the text is parsed with the given format and turned into a java.sql.Date.
		return (request.getParameter(as_fieldName)) == null ? DateUtils
				.getSQLDate()
				: DateUtils.getSQLDate(DateUtils.getDate(
						request.getParameter(as_fieldName),
						as_dateFormat));
	}

	private String getError(String as_error) {
		String ls_codeError = "";
		String ls_returnError = "";

		try {
			// Takes the text before the first colon as a message code, for example "E01: detail"
			// gives "E01", looked up as "Precierre.E01".
			ls_codeError = as_error.substring(0, as_error.indexOf(":"));
			ls_returnError = Messages
					.getString("Precierre." + ls_codeError);
		} catch (Exception le_e) {
			ls_returnError = as_error;
		}

		return ls_returnError;
	}

	/**
	 * Builds a lookup key holding only the instance code from fldCodigo; 0 when the field is
	 * absent.
	 */
	private Instancia retrieveInstanciaData(
			HttpServletRequest request) throws ServletException,
			IOException {
		Instancia lo_row = new Instancia();

		lo_row.setCodigo(getParameterInt(request, "fldCodigo"));

		return lo_row;
	}

	private ActividadRealizada retrieveActividadRealizadaData(
			HttpServletRequest request) throws ServletException,
			IOException {
		// Fills an activity record from the form: the current timestamp, instance and acting user
		// from request fields, and a normalized state.
		ActividadRealizada lo_row = new ActividadRealizada();

		lo_row.setFechaHora(DateUtils.getTimestamp());
		lo_row.setCodigoInstancia(getParameterInt(request,
				"fldCodigoInstancia"));
		lo_row.setCodigoUsuario(getParameterInt(request,
				"fldCodigoUsuarioActual"));
		lo_row.setEstado(getParameterStringUpper(request, "fldEstado"));

		return lo_row;
	}

	private NotaContable retrieveNotaContableData(
			HttpServletRequest request) throws ServletException,
			IOException {
		// Collects the note code, concept, origin branch and event type; the branch code stays a
		// string while the other three become ints.
		NotaContable lo_row = new NotaContable();

		lo_row.setCodigo(getParameterInt(request, "fldCodigo"));

		lo_row.setCodigoConcepto(getParameterInt(request,
				"fldCodigoConcepto"));
		lo_row.setCodigoSucursalOrigen(getParameterString(request,
				"fldCodigoSucursalOrigen"));
		lo_row.setCodigoTipoEvento(getParameterInt(request,
				"fldCodigoTipoEvento"));

		return lo_row;
	}

	/**
	 * Adds one topic's amount into the running per-currency totals: a linear search finds the
	 * entry whose currency matches, which is increased in place, otherwise a new entry is
	 * appended. Example: totals [USD 100] and a USD topic of 50 give [USD 150]; then an EUR topic
	 * of 20 gives [USD 150, EUR 20].
	 */
	private ArrayList addTotal(ArrayList al_totalesNota,
			NotaContableTema lo_notaContableTema) {
		NotaContableTotal lo_totalNotaContable = new NotaContableTotal();
		int ln_count = 0;
		boolean lb_indExisteDivisa = false;

		// The loop stops at the first match, so ln_count then holds that entry's index for the set
		// call below.
		while (ln_count < al_totalesNota.size() && !lb_indExisteDivisa) {
			lo_totalNotaContable = (NotaContableTotal) al_totalesNota
					.get(ln_count);
			if (lo_totalNotaContable.getCodigoDivisa().equals(
					lo_notaContableTema.getCodigoDivisa()))
				lb_indExisteDivisa = true;
			else
				ln_count++;
		}

		if (lb_indExisteDivisa) {
			lo_totalNotaContable.setTotal(lo_totalNotaContable.getTotal()
					+ lo_notaContableTema.getMonto());
			al_totalesNota.set(ln_count, lo_totalNotaContable);
		} else {
			lo_totalNotaContable = new NotaContableTotal();
			lo_totalNotaContable.setCodigoDivisa(lo_notaContableTema
					.getCodigoDivisa());
			lo_totalNotaContable.setTotal(lo_notaContableTema.getMonto());
			al_totalesNota.add(lo_totalNotaContable);
		}

		return al_totalesNota;
	}

	private ArrayList getTotalesNota(ArrayList al_totalesNotaAcumulado,
			ArrayList al_temasNotaContable) {
		// Starts from a new list holding the entries accumulated from earlier notes and folds each
		// topic of this note into it.
		ArrayList lal_totalesNota = new ArrayList(al_totalesNotaAcumulado);
		NotaContableTema lo_notaContableTema = new NotaContableTema();

		for (int ln_i = 0; ln_i < al_temasNotaContable.size(); ln_i++) {
			lo_notaContableTema = (NotaContableTema) al_temasNotaContable
					.get(ln_i);
			// Topics with an empty currency code are left out of every total; a null code would
			// throw here.
			if (!lo_notaContableTema.getCodigoDivisa().equals("")) {
				lal_totalesNota = addTotal(lal_totalesNota, lo_notaContableTema);
			}
		}

		return lal_totalesNota;
	}

	/**
	 * Sums topic amounts by currency across all given notes by fetching each note's topics from
	 * the manager and folding them into one list; any fetch failure is rethrown to the caller,
	 * which in processRequest turns it into the error message.
	 */
	private ArrayList getTotales(ArrayList al_notasContable) throws Exception {
		Collection al_temasNota = new ArrayList();
		ArrayList lal_totalesNotas = new ArrayList();
		NotaContable lo_notaContable = new NotaContable();

		for (int ln_i = 0; ln_i < al_notasContable.size(); ln_i++) {
			lo_notaContable = (NotaContable) al_notasContable.get(ln_i);
			try {
				al_temasNota = notasContablesManager
						.getTemasPorNotaContable(lo_notaContable.getCodigo());
				lal_totalesNotas = getTotalesNota(lal_totalesNotas,
						new ArrayList(al_temasNota));
			} catch (Exception le_e) {
				throw le_e;
			}
		}

		return lal_totalesNotas;
	}

	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Dispatches one request: checks the session user, runs the branch for fldAction, maps the
		// chosen page code to a JSP and forwards with "errorMessage" always set, empty when
		// nothing failed.
		ArrayList lal_request = new ArrayList();
		Instancia lo_instancia = new Instancia();
		Observacion lo_observacion = new Observacion();
		Anexo lo_anexo = new Anexo();
		ActividadRealizada lo_actividadRealizada = new ActividadRealizada();
		NotaContable lo_notaContable = new NotaContable();
		Concepto lo_concepto = new Concepto();
		Collection al_temas = new ArrayList();
		Tema lo_tema = new Tema();
		TipoEvento lo_tipoEvento = new TipoEvento();
		Collection al_impuestosTema = new ArrayList();
		TemaImpuesto lo_impuestoTema = new TemaImpuesto();
		ArrayList lal_temasNotaContable = new ArrayList();
		ArrayList lal_temasNotaContableCancelar = new ArrayList();
		NotaContableTema lo_notaContableTema = new NotaContableTema();
		NotaContableTema lo_notaContableTemaCancelar = new NotaContableTema();
		ArrayList lal_impuestoTemaNotaContable = new ArrayList();
		NotaContableTemaImpuesto lo_impuestoTemaNotaContable = new NotaContableTemaImpuesto();
		Impuesto lo_impuesto = new Impuesto();
		RiesgoOperacional lo_riesgoOperacional = new RiesgoOperacional();
		ArrayList lal_totalesNota = new ArrayList();
		NotaContableTotal lo_notaContableTotal = new NotaContableTotal();
		ArrayList lal_anexoTema = new ArrayList();
		Anexo lo_anexoTema = new Anexo();
		Anexo lo_anexoTemaCancelar = new Anexo();
		Cliente lo_cliente = new Cliente();
		Tercero lo_tercero = new Tercero();
		Contrato lo_contrato = new Contrato();

		String ls_tituloReporteExcel = "";
		String ls_errorMessage = "";

		int nextPage = 1;
		String nextPageURL = "";
		String ls_action = getParameterString(request, "fldAction");
		String ls_option = getParameterString(request, "fldOption");
		String ls_optionTema = getParameterString(request, "fldOptionTema");

		HttpSession lo_session = request.getSession();

		int ln_codigoUsuario = 0;

		try {
			// A missing attribute fails on unboxing and a non-Integer value fails on the cast;
			// both are caught and treated as user 0, which sends the request to the login view.
			ln_codigoUsuario = (Integer) lo_session
					.getAttribute("fldCodigoUsuarioNC");
		} catch (Exception le_e) {
			ln_codigoUsuario = 0;
		}

		// Echoes the topic index and the option flags back to the view so the JSP can keep its
		// current tab and row.
		request.setAttribute("indiceTema",
				getParameterString(request, "fldIndiceTema"));

		request.setAttribute("option", ls_option);
		request.setAttribute("optionTema", ls_optionTema);
		// Defaults the page number to "1" when absent; the "list" branch below overwrites it with
		// the raw value, which may be empty.
		request.setAttribute("fldPage",
				getParameterString(request, "fldPage").equals("") ? "1"
						: getParameterString(request, "fldPage"));

		// An anonymous request skips every action branch.
		if (ln_codigoUsuario == 0) {
			nextPage = 5;
		} else if (ls_action.equals("init")) {
			nextPage = 1;
		} else if (ls_action.equals("changeConcepto")) {
			// Copies each filter field back into request attributes so the list page can redisplay
			// what the user chose; page code 1 then reloads the list, and its query does not read
			// these values.
			request.setAttribute("tipoNota",
					getParameterString(request, "fldTipoNota"));

			request.setAttribute("codigoSucursalOrigen",
					getParameterString(request, "fldCodigoSucursalOrigen"));

			request.setAttribute("codigoSucursalDestino",
					getParameterString(request, "fldCodigoSucursalDestino"));

			request.setAttribute("codigoConcepto",
					getParameterString(request, "fldCodigoConcepto"));

			request.setAttribute("codigoTema",
					getParameterString(request, "fldCodigoTema"));
			request.setAttribute("codigoTipoEvento",
					getParameterString(request, "fldCodigoTipoEvento"));

			request.setAttribute("partidaContable",
					getParameterString(request, "fldPartidaContable"));

			request.setAttribute("contrapartidaContable",
					getParameterString(request, "fldContrapartidaContable"));

			request.setAttribute("fechaDesde",
					getParameterString(request, "fldFechaDesde"));

			request.setAttribute("fechaHasta",
					getParameterString(request, "fldFechaHasta"));

			request.setAttribute("codigoEstado",
					getParameterString(request, "fldCodigoEstado"));

			request.setAttribute("codigoDivisa",
					getParameterString(request, "fldCodigoDivisa"));

			request.setAttribute("numeroIdentificacion",
					getParameterString(request, "fldNumeroIdentificacion"));

			request.setAttribute("Descripcion",
					getParameterString(request, "fldDescripcion"));

			nextPage = 1;
		} else if (ls_action.equals("search")) {
			nextPage = 1;
		} else if (ls_action.equals("list")) {
			request.setAttribute("fldPage",
					getParameterString(request, "fldPage"));
			// Code 10 shows the list view without the reload that code 1 performs, so the page
			// reuses the "notasContables" already in the session.
			nextPage = 10;
		} else if (ls_action.equals("report")) {
			ls_tituloReporteExcel = "Notas en Precierre";
			try {
				ReportesExcel reportesExcel = new ReportesExcel();
				// The workbook is written under the web application's root path with a name built
				// from the current timestamp in ddMMyyyyHHmmss form, and the file name is passed
				// to the report view.
				reportesExcel.setStrPath(request.getRealPath("/"));
				reportesExcel.setNombreArchivo("NC_PRECIERRE_"
						+ StringUtils.getString(DateUtils.getTimestamp(),
								"ddMMyyyyHHmmss") + ".xls");
				// Exports the "notasContables" collection stored in the session by an earlier list
				// load (page code 1), not a fresh query.
				reportesExcel.getReporteGeneral(ls_tituloReporteExcel,
						(Collection) lo_session.getAttribute("notasContables"));
				request.setAttribute("nombreArchivo",
						reportesExcel.getNombreArchivo());
				nextPage = 4;
			} catch (Exception le_e) {
				ls_errorMessage = le_e.getMessage();
				// On failure the list is shown again without reloading, with the exception message
				// as the error.
				nextPage = 10;
			}

		} else if (ls_action.equals("formExist")) {
			try {
				// Loads in sequence the instance, its note, the note's concept and that concept's
				// branches, storing each in the session; each step needs the code obtained by the
				// one before.
				lo_instancia = notasContablesManager
						.getInstancia(retrieveInstanciaData(request));
				lo_session.setAttribute("instancia", lo_instancia);

				lo_notaContable.setCodigo(lo_instancia.getCodigoNotaContable());
				lo_notaContable = notasContablesManager
						.getNotaContable(lo_notaContable);
				lo_session.setAttribute("notaContable", lo_notaContable);

				lo_concepto.setCodigo(lo_notaContable.getCodigoConcepto());
				lo_concepto = notasContablesManager.getConcepto(lo_concepto);
				lo_session.setAttribute("conceptoSeleccionado", lo_concepto);

				lo_session.setAttribute("sucursales",
						cargaAltamiraManager
								.getSucursalesPorConcepto(lo_concepto));

				// Only topics in state "A" for the note's concept are shown, one form row per
				// topic, in the order the manager returns them.
				lo_tema.setCodigoConcepto(lo_notaContable.getCodigoConcepto());
				lo_tema.setEstado("A");
				al_temas = notasContablesManager
						.getTemasPorConceptoYEstado(lo_tema);
				if (al_temas.size() != 0) {
					Iterator lit_row = al_temas.iterator();
					while (lit_row.hasNext()) {
						lo_tema = (Tema) lit_row.next();
						lo_notaContableTema = new NotaContableTema();
						lo_notaContableTema = notasContablesManager
								.getTemaNotaContablePorNotaContableYTema(lo_notaContable.getCodigo(),lo_tema.getCodigo());
						// A code of 0 here means the note has no stored record for this topic yet,
						// so the row is tagged with the topic's code to keep it tied to its topic
						// in the form.
						if (lo_notaContableTema.getCodigoTema() == 0) {
							lo_notaContableTema.setCodigoTema(lo_tema.getCodigo());
						}
						// The same Anexo key object is reused for every topic; only its topic code
						// changes before each lookup.
						lo_anexoTema.setCodigoTema(lo_notaContableTema.getCodigo());
						lal_anexoTema = new ArrayList(notasContablesManager.getAnexosPorTema(lo_anexoTema));
						lo_riesgoOperacional = notasContablesManager.getRiesgoPorNotaContableYTemaNotaContable(lo_notaContable.getCodigo(), lo_notaContableTema.getCodigo());

						// A fresh list per topic keeps each row's taxes separate; it gets one
						// entry per tax configured for the topic, in configuration order.
						lal_impuestoTemaNotaContable = new ArrayList();
						al_impuestosTema = notasContablesManager
								.getImpuestosPorTema(lo_tema.getCodigo());
						if (al_impuestosTema.size() != 0) {
							Iterator lit_row2 = al_impuestosTema.iterator();
							while (lit_row2.hasNext()) {
								lo_impuestoTema = (TemaImpuesto) lit_row2
										.next();

								lo_impuestoTemaNotaContable = new NotaContableTemaImpuesto();
								lo_impuestoTemaNotaContable = notasContablesManager
										.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(lo_notaContable.getCodigo(),lo_notaContableTema.getCodigo(),lo_impuestoTema.getCodigoImpuesto());
								lal_impuestoTemaNotaContable.add(lo_impuestoTemaNotaContable);
							}
						}
						lo_notaContableTema.setImpuestoTema(lal_impuestoTemaNotaContable);
						lo_notaContableTema.setAnexoTema(lal_anexoTema);
						lo_notaContableTema.setRiesgoOperacional(lo_riesgoOperacional);
						lal_temasNotaContable.add(lo_notaContableTema);
					}
				}
				// "formExistTema" later picks a row from this list by fldIndiceTema, so the row
				// order here fixes what each index means.
				lo_session.setAttribute("temasConcepto",lal_temasNotaContable);
				
				// Totals here come straight from the manager for this one note rather than from
				// getTotales.
				lal_totalesNota = new ArrayList( notasContablesManager.getTotalesPorNotaContable(lo_notaContable.getCodigo()));
				lo_session.setAttribute("totalesNota", lal_totalesNota);
				
				lo_session.setAttribute("divisas",
						cargaAltamiraManager.getDivisas());
				lo_session.setAttribute("tiposIdentificacion",
						cargaAltamiraManager
								.getTiposIdentificacion());

				lo_tipoEvento.setEstado("A");
				lo_session.setAttribute("tiposEvento",
						notasContablesManager
								.getTiposEventoPorEstado(lo_tipoEvento));

			} catch (Exception le_e) {
				// A failure part way leaves the session entries already written in place, and the
				// form page is still shown with the error.
				ls_errorMessage = le_e.getMessage();
			}

			nextPage = 2;
		} else if (ls_action.equals("backViewTema")) {
			// Clears every topic-level entry that "formExistTema" fills, so the next topic opened
			// does not show the previous one's parties, contracts, flags, annexes or risk data,
			// then reloads the list.
			lo_session.setAttribute("cliente1Encontrado",
					new Cliente());
			lo_session.setAttribute("cliente2Encontrado",
					new Cliente());
			lo_session.setAttribute("tercero1Encontrado",
					new Tercero());
			lo_session.setAttribute("tercero2Encontrado",
					new Tercero());
			lo_session
					.setAttribute("contratosTercero1", new ArrayList());
			lo_session
					.setAttribute("contratosTercero2", new ArrayList());
			lo_session.setAttribute("indCargueImpositiva", "F");
			lo_session.setAttribute("indRiesgoOperacional", "F");		
			lo_session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			lo_session.setAttribute("anexosTema", new ArrayList());
			lo_session.setAttribute("riesgoOperacional", new RiesgoOperacional());
			request.setAttribute("optionTema", "");
			nextPage = 1;
		} else if (ls_action.equals("viewDetail")) {
			try {
				// Only the instance code from fldCodigo is used to fetch its activity history for
				// the detail view.
				lo_instancia = retrieveInstanciaData(request);
				lo_actividadRealizada.setCodigoInstancia(lo_instancia
						.getCodigo());

				request.setAttribute(
						"actividadesRealizadas",
						notasContablesManager
								.getActividadesRealizadasPorInstancia(lo_actividadRealizada));
			} catch (Exception le_e) {
				ls_errorMessage = le_e.getMessage();
			}
			nextPage = 3;
		} else if (ls_action.equals("formExistTema")) {
			// Needs "notaContable" and "temasConcepto" from an earlier "formExist"; if they are
			// absent, or fldIndiceTema is out of range, the exception is caught below and shown
			// through getError.
			lo_notaContable = (NotaContable) lo_session
					.getAttribute("notaContable");
			try {
				lal_temasNotaContable = (ArrayList) lo_session.getAttribute("temasConcepto");
				lal_temasNotaContableCancelar = lal_temasNotaContable;
				lo_notaContableTema = (NotaContableTema) lal_temasNotaContable.get(getParameterInt(request, "fldIndiceTema"));
				lo_session.setAttribute("notaContableTemaSeleccionado",	lo_notaContableTema);
				
				// Stores the same list object that is held under "temasConcepto".
				lo_session.setAttribute("temasConceptoCancelar", lal_temasNotaContableCancelar);
				
				// Each party is looked up only when its identification number is filled, first as
				// a client, then its contracts, then as a third party; each party has its own try
				// so a failure on party 1 does not stop party 2, though a later error replaces an
				// earlier message.
				if (!lo_notaContableTema.getNumeroIdentificacion1().equals("")) {
					try {
						lo_cliente.setTipoIdentificacion(lo_notaContableTema
								.getTipoIdentificacion1());
						lo_cliente.setNumeroIdentificacion(lo_notaContableTema
								.getNumeroIdentificacion1());
						lo_cliente = cargaAltamiraManager
								.getClientePorTipoYNumeroIdentificacion(lo_cliente);
						lo_session.setAttribute("cliente1Encontrado",
								lo_cliente);
						// Contracts are fetched only when a client number came back; otherwise
						// "contratosTercero1" keeps whatever value the session already had.
						if (!lo_cliente.getNumeroCliente().equals("")) {
							lo_contrato.setNumeroCliente(lo_cliente
									.getNumeroCliente());
							lo_session.setAttribute(
									"contratosTercero1",
									cargaAltamiraManager
											.getContratosPorCliente(lo_contrato));
						}
						lo_tercero.setTipoIdentificacion(lo_notaContableTema
								.getTipoIdentificacion1());
						lo_tercero.setNumeroIdentificacion(lo_notaContableTema
								.getNumeroIdentificacion1());
						lo_tercero = cargaAltamiraManager
								.getTerceroPorTipoYNumeroIdentificacion(lo_tercero);
						lo_session.setAttribute("tercero1Encontrado",
								lo_tercero);
					} catch (Exception le_e) {
						ls_errorMessage = getError(le_e.getMessage());
					}
				}
				if (!lo_notaContableTema.getNumeroIdentificacion2().equals("")) {
					try {
						// Fresh Cliente and Tercero objects keep party 2's lookups free of party
						// 1's results; the one Contrato key is reused, with its client number
						// overwritten.
						lo_cliente = new Cliente();
						lo_cliente.setTipoIdentificacion(lo_notaContableTema
								.getTipoIdentificacion2());
						lo_cliente.setNumeroIdentificacion(lo_notaContableTema
								.getNumeroIdentificacion2());
						lo_cliente = cargaAltamiraManager
								.getClientePorTipoYNumeroIdentificacion(lo_cliente);
						lo_session.setAttribute("cliente2Encontrado",
								lo_cliente);
						// As for party 1, "contratosTercero2" is written only when a client number
						// was found.
						if (!lo_cliente.getNumeroCliente().equals("")) {
							lo_contrato.setNumeroCliente(lo_cliente
									.getNumeroCliente());
							lo_session.setAttribute(
									"contratosTercero2",
									cargaAltamiraManager
											.getContratosPorCliente(lo_contrato));
						}
						lo_tercero = new Tercero();
						lo_tercero.setTipoIdentificacion(lo_notaContableTema
								.getTipoIdentificacion2());
						lo_tercero.setNumeroIdentificacion(lo_notaContableTema
								.getNumeroIdentificacion2());
						lo_tercero = cargaAltamiraManager
								.getTerceroPorTipoYNumeroIdentificacion(lo_tercero);
						lo_session.setAttribute("tercero2Encontrado",
								lo_tercero);
					} catch (Exception le_e) {
						ls_errorMessage = getError(le_e.getMessage());
					}
				}
				
				try {
					// The tax flag follows only the first tax entry: a nonzero calculado gives
					// "T", zero gives "F", and a topic with no taxes makes get(0) throw, which
					// also gives "F".
					if (((NotaContableTemaImpuesto)(lo_notaContableTema.getImpuestoTema().get(0))).getCalculado()!= 0) {
						lo_session.setAttribute("indCargueImpositiva", "T");	
					}
					else {
						lo_session.setAttribute("indCargueImpositiva", "F");
					}
					
				} catch (Exception le_e) {	
					lo_session.setAttribute("indCargueImpositiva", "F");
				}
				
				try {
					// A null risk record or class code throws and is treated like an empty class
					// code, giving "F".
					if (!lo_notaContableTema.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) {
						lo_session.setAttribute("indRiesgoOperacional", "T");						
					}
					else {
						lo_session.setAttribute("indRiesgoOperacional", "F");
					}
					
				} catch (Exception le_e) {
					lo_session.setAttribute("indRiesgoOperacional", "F");
				}
								
			} catch (Exception le_e) {
				ls_errorMessage = getError(le_e.getMessage());
			}
			nextPage = 2;
		} 
		else {
			nextPage = 1;
		}

		// Repeats the login rule after the branches, so an anonymous request always ends on the
		// login view.
		if (ln_codigoUsuario == 0)
			nextPage = 5;

		switch (nextPage) {
		case 1:
			// Page code 1 reloads the notes in state "4" with every other filter left empty or
			// zero, stores them in the session and recomputes their per-currency totals, replacing
			// any "totalesNota" a form action stored earlier.
			lo_notaContable.setEstado("4");
		
			try {
				lo_session.setAttribute("notasContables", 
							notasContablesManager.getNotaContablesPor("", "", "", 0, 0, 0, "", "", "", null, null, "", "4", ""));
				lal_totalesNota = getTotales(new ArrayList(
						(Collection) lo_session.getAttribute("notasContables")));
				lo_session.setAttribute("totalesNota", lal_totalesNota);
			} catch (Exception le_e) {
				ls_errorMessage = le_e.getMessage();
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		case 2:
			nextPageURL = cs_FORM_VIEW;
			break;
		case 3:
			nextPageURL = cs_DETAIL_VIEW;
			break;
		case 4:
			nextPageURL = cs_REPORT_VIEW;
			break;
		case 5:
			nextPageURL = cs_LOGIN_VIEW;
			break;
		case 10:
				nextPageURL = cs_LIST_VIEW;
			break;
		}

		request.setAttribute("errorMessage", ls_errorMessage);
		// An unmatched code leaves nextPageURL empty; every code set above has a case here.
		getServletContext().getRequestDispatcher(nextPageURL).forward(request,response);
	}

}
