/*
 * Handles the annulment screens for accounting notes. Every GET or POST goes through
 * processRequest. It reads the logged-in user code from the session, picks a branch by the
 * fldAction parameter and calls the two session-bean managers. A second switch then loads what the
 * chosen page needs and forwards to a JSP. The retrieve helpers turn request parameters into DTOs,
 * and the getParameter helpers give zero or empty-string defaults for missing values. Branches
 * share state through the HTTP session: formExist stores the note and its theme list,
 * formExistTema reads that list by index, and backViewTema resets the per-theme attributes.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.CausalDevolucion;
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

/**
 * Servlet implementation class for Servlet: AnularServlet
 * 
 */
public class AnularServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Delegate for the note workflow: instances, notes, themes, taxes, observations and annulment.
	 * It is created once with the servlet and used by every request.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();

	/**
	 * Delegate for branches, currencies, identification types, clients, third parties and
	 * contracts looked up while rebuilding the forms.
	 */
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	/**
	 * Page codes chosen by processRequest; the final switch maps each one to a JSP path below.
	 * Code 0 is also the initial value, so a branch that never sets a page ends on the list view.
	 */
	private static final int ci_NEXT_PAGE_ERROR_VIEW = 10;

	private static final int ci_NEXT_PAGE_FORM_REGISTRO_VIEW = 1;

	private static final int ci_NEXT_PAGE_FORM_CRUCE_VIEW = 11;

	private static final int ci_NEXT_PAGE_LIST_VIEW = 0;

	private static final int ci_NEXT_PAGE_DETAIL_VIEW = 2;

	private static final int ci_NEXT_PAGE_LOGIN = 3;

	/**
	 * JSP paths handed to the servlet context's request dispatcher, so they are resolved from the
	 * web application root.
	 */
	private String cs_ERROR_VIEW = "/pages/AnularErrorView.jsp";

	private String cs_FORM_REGISTRO_VIEW = "/pages/AnularRegistroFormView.jsp";

	private String cs_FORM_CRUCE_VIEW = "/pages/AnularCruceFormView.jsp";

	private String cs_LIST_VIEW = "/pages/AnularListView.jsp";

	private String cs_DETAIL_VIEW = "/pages/AnularHistoriaListView.jsp";

	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	/**
	 * Constructor of the object.
	 */
	public AnularServlet() {
		super();
	}

	/**
	 * Returns 0 when the parameter is missing or empty, so unsent numeric fields read as zero; for
	 * example "15" gives 15. A non-numeric value such as "abc" makes the Integer constructor throw
	 * NumberFormatException, which propagates to the caller.
	 */
	private int getParameterInt(HttpServletRequest request, String as_paramName) {

		return ((request.getParameter(as_paramName) != null) && !request
				.getParameter(as_paramName).equals("")) ? new Integer(request
				.getParameter(as_paramName)).intValue() : new Integer(0).intValue();

	}

	/**
	 * A missing parameter becomes ""; otherwise the raw value is passed through
	 * StringUtils.getStringNormalized.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String as_paramName) {

		return (request.getParameter(as_paramName) == null) ? "" : StringUtils.getStringNormalized(request
				.getParameter(as_paramName));

	}

	/**
	 * Same as above but returns the raw value; the "" default lets callers use equals without a
	 * null check.
	 */
	private String getParameterString(HttpServletRequest request, String as_paramName) {

		return (request.getParameter(as_paramName) == null) ? "" : request
				.getParameter(as_paramName);

	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request  the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException      if an error occurred
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// GET and POST share the same dispatch, so links and form posts with the same fldAction
		// behave identically.
		processRequest(request, response);

	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request  the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException      if an error occurred
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		processRequest(request, response);

	}

	/**
	 * When the parameter is absent it falls back to DateUtils.getSQLDate() with no argument;
	 * otherwise it parses the value with as_format and converts the result. An empty string counts
	 * as present and goes to the parser.
	 */
	private Date getParameterDate(HttpServletRequest request, String as_paramName, String as_format) {

		return (request.getParameter(as_paramName) == null) ? DateUtils.getSQLDate() : DateUtils
				.getSQLDate(DateUtils.getDate(request.getParameter(as_paramName), as_format));

	}

	/**
	 * Maps a manager error message to a localized text. The part before the first colon is the
	 * code, so "E12: detail" looks up the key "Anular.E12". If the message has no colon (indexOf
	 * gives -1 and substring throws), is null, or the lookup throws, the original message is
	 * returned unchanged.
	 */
	private String getError(String as_error) {

		String ls_resultado = "";

		String ls_codigo = "";

		try {
			ls_codigo = as_error.substring(0, as_error.indexOf(":"));
			ls_resultado = Messages.getString("Anular." + ls_codigo);
		} catch (Exception le_e) {
			ls_resultado = as_error;
		}

		return ls_resultado;

	}

	/**
	 * Only the code from fldCodigo is filled. Callers either use it directly or pass it to
	 * getInstancia to load the full row.
	 */
	private Instancia retrieveInstanciaData(HttpServletRequest request) throws ServletException, IOException {

		Instancia row = new Instancia();

		row.setCodigo(getParameterInt(request, "fldCodigo"));

		return row;

	}

	/**
	 * Builds an observation from the form, stamped with DateUtils.getTimestamp() at request time
	 * rather than with a client value. Absent numeric fields become 0 and absent text fields
	 * become "".
	 */
	private Observacion retrieveObservacionData(HttpServletRequest request) throws ServletException, IOException {

		Observacion row = new Observacion();

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
		row.setEstadoInstancia(getParameterStringUpper(request, "fldEstadoInstancia"));
		row.setCodigoTema(getParameterInt(request, "fldCodigoTema"));
		row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuario"));
		row.setNotas(getParameterString(request, "fldNotas"));

		return row;

	}

	private Anexo retrieveAnexoData(HttpServletRequest request) throws ServletException, IOException {

		Anexo row = new Anexo();

		String ls_Archivo = "";

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
		row.setEstadoInstancia(getParameterStringUpper(request, "fldNombre"));
		row.setCodigoTema(getParameterInt(request, "fldCodigoTema"));
		row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuario"));
		row.setNombre(getParameterString(request, "fldNombre"));
		ls_Archivo = getParameterString(request, "fldAnexoArchivo");
		// Keeps only the text after the last backslash, so a path like C:\docs\factura.pdf becomes
		// factura.pdf. With no backslash, lastIndexOf gives -1, the start index is 0 and the whole
		// value is kept.
		ls_Archivo = ls_Archivo.substring(ls_Archivo.lastIndexOf("\\") + 1); //Acá se saca el nombre del
																				// archivo.
		row.setArchivo(StringUtils.getString(ls_Archivo, 100));

		return row;

	}

	/**
	 * Takes the user from fldCodigoUsuarioActual, not from fldCodigoUsuario as the observation and
	 * annex builders do.
	 */
	private ActividadRealizada retrieveActividadRealizadaData(HttpServletRequest request)
			throws ServletException, IOException {

		ActividadRealizada row = new ActividadRealizada();

		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
		row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuarioActual"));
		row.setEstado(getParameterStringUpper(request, "fldEstado"));

		return row;

	}

	/**
	 * Only code, concept, origin branch and event type are read; other note fields keep their
	 * constructor defaults.
	 */
	private NotaContable retrieveNotaContableData(HttpServletRequest request) throws ServletException,
			IOException {

		NotaContable row = new NotaContable();

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
		row.setCodigoSucursalOrigen(getParameterString(request, "fldCodigoSucursalOrigen"));
		row.setCodigoTipoEvento(getParameterInt(request, "fldCodigoTipoEvento"));

		return row;

	}

	/**
	 * Works in two phases. The if/else chain runs the action and picks a page code; the switch
	 * then loads the page's shared data and forwards. Locals are created up front so branches can
	 * overwrite them, and instanciaRow carries over from the action branch into the list-view
	 * phase.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		Instancia instanciaRow = new Instancia();

		Observacion observacionRow = new Observacion();

		Anexo anexoRow = new Anexo();

		ActividadRealizada actividadRealizadaRow = new ActividadRealizada();

		NotaContable notaContable = new NotaContable();

		Concepto concepto = new Concepto();

		Collection temas = new ArrayList();

		Tema tema = new Tema();

		TipoEvento tipoEvento = new TipoEvento();

		Collection impuestosTema = new ArrayList();

		TemaImpuesto impuestoTema = new TemaImpuesto();

		ArrayList temasNotaContable = new ArrayList();

		ArrayList temasNotaContableCancelar = new ArrayList();

		NotaContableTema temaNotaContable = new NotaContableTema();

		NotaContableTema temaNotaContablePendiente = new NotaContableTema();

		ArrayList impuestosTemasNotaContable = new ArrayList();

		NotaContableTemaImpuesto impuestoTemaNotaContable = new NotaContableTemaImpuesto();

		Impuesto impuesto = new Impuesto();

		RiesgoOperacional riesgoOperacional = new RiesgoOperacional();

		ArrayList totalesNota = new ArrayList();

		NotaContableTotal totalNota = new NotaContableTotal();

		ArrayList anexosTema = new ArrayList();

		Anexo anexoTema = new Anexo();

		Anexo anexo = new Anexo();

		ArrayList causalesDevolucion = new ArrayList();

		CausalDevolucion causalDevolucion = new CausalDevolucion();

		Cliente cliente = new Cliente();

		Tercero tercero = new Tercero();

		Contrato contrato = new Contrato();

		String ls_error = "";

		int li_nextPage = 0;

		String ls_nextPageURL = "";

		String ls_action = getParameterString(request, "fldAction");

		String ls_option = getParameterString(request, "fldOption");

		String ls_optionTema = getParameterString(request, "fldOptionTema");

		HttpSession session = request.getSession();

		int li_codigoUsuario = 0;

		// A missing attribute, or one that is not an Integer, ends in an exception that maps to
		// user 0, which means not logged in.
		try {
			li_codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			li_codigoUsuario = 0;
		}

		// Theme index, options and page number are echoed back so the JSP can redraw the same
		// position; fldPage defaults to "1".
		request.setAttribute("indiceTema", getParameterString(request, "fldIndiceTema"));
		request.setAttribute("option", ls_option);
		request.setAttribute("optionTema", ls_optionTema);
		request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("")) ? "1"
				: getParameterString(request, "fldPage"));

		// Without a user no action runs. The check is repeated after the chain, so the login page
		// is chosen whenever the user code is 0.
		if (li_codigoUsuario == 0) {
			li_nextPage = ci_NEXT_PAGE_LOGIN;
		} else if (ls_action.equals("list")) {
			request.setAttribute("fldPage", getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage"));
			li_nextPage = ci_NEXT_PAGE_LIST_VIEW;
		} else if (ls_action.equals("formExist")) {
			try {
				// Loads the instance, then the note it points to through its note code. Both go
				// into the session for the later formExistTema and anular actions.
				instanciaRow = notasContablesManager.getInstancia(retrieveInstanciaData(request));
				session.setAttribute("instancia", instanciaRow);
				notaContable.setCodigo(instanciaRow.getCodigoNotaContable());
				notaContable = notasContablesManager.getNotaContable(notaContable);
				session.setAttribute("notaContable", notaContable);
				// Type R notes open the registration form with every active theme of the concept;
				// type C notes open the crossing form with their pending entries. Any other type
				// leaves the page code at 0, which is the list view.
				if (notaContable.getTipoNota().equals("R")) {
					concepto.setCodigo(notaContable.getCodigoConcepto());
					concepto = notasContablesManager.getConcepto(concepto);
					session.setAttribute("conceptoSeleccionado", concepto);
					session.setAttribute("sucursales",
							cargaAltamiraManager.getSucursalesPorConcepto(concepto));
					// Themes are filtered to the note's concept and to state A.
					tema.setCodigoConcepto(notaContable.getCodigoConcepto());
					tema.setEstado("A");
					temas = notasContablesManager.getTemasPorConceptoYEstado(tema);
					if (temas.size() != 0) {
						Iterator itTemas = temas.iterator();
						while (itTemas.hasNext()) {
							tema = (Tema) itTemas.next();
							temaNotaContable = new NotaContableTema();
							temaNotaContable = notasContablesManager
									.getTemaNotaContablePorNotaContableYTema(notaContable.getCodigo(),
											tema.getCodigo());
							// A theme with no stored row for this note comes back with theme code
							// 0. The theme code is set here so the blank row still identifies its
							// theme.
							if (temaNotaContable.getCodigoTema() == 0)
								temaNotaContable.setCodigoTema(tema.getCodigo());
							// Annexes are looked up by the note-theme row code, not by the theme
							// code.
							anexoTema.setCodigoTema(temaNotaContable.getCodigo());
							anexosTema = new ArrayList(
									notasContablesManager.getAnexosPorTema(anexoTema));
							riesgoOperacional = notasContablesManager
									.getRiesgoPorNotaContableYTemaNotaContable(notaContable.getCodigo(),
											temaNotaContable.getCodigo());
							// A fresh list per theme, so each theme keeps only its own tax rows,
							// in the order the theme's taxes are returned.
							impuestosTemasNotaContable = new ArrayList();
							impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());
							if (impuestosTema.size() != 0) {
								Iterator itImpuestosTema = impuestosTema.iterator();
								while (itImpuestosTema.hasNext()) {
									impuestoTema = (TemaImpuesto) itImpuestosTema.next();
									impuestoTemaNotaContable = new NotaContableTemaImpuesto();
									impuestoTemaNotaContable = notasContablesManager
											.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(
													notaContable.getCodigo(),
													temaNotaContable.getCodigo(),
													impuestoTema.getCodigoImpuesto());
									impuestosTemasNotaContable.add(impuestoTemaNotaContable);
								}
							}
							temaNotaContable.setImpuestoTema(impuestosTemasNotaContable);
							temaNotaContable.setAnexoTema(anexosTema);
							temaNotaContable.setRiesgoOperacional(riesgoOperacional);
							// The list keeps the order of temas; formExistTema later picks an
							// entry by its position through fldIndiceTema.
							temasNotaContable.add(temaNotaContable);
						}
					}
					session.setAttribute("temasConcepto", temasNotaContable);
					totalesNota = new ArrayList(
							notasContablesManager.getTotalesPorNotaContable(notaContable.getCodigo()));
					session.setAttribute("totalesNota", totalesNota);
					// Lookup lists for the registration form, stored in the session alongside the
					// note data.
					session.setAttribute("divisas", cargaAltamiraManager.getDivisas());
					session.setAttribute("tiposIdentificacion",
							cargaAltamiraManager.getTiposIdentificacion());
					tipoEvento.setEstado("A");
					session
							.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
					li_nextPage = ci_NEXT_PAGE_FORM_REGISTRO_VIEW;
				} else if (notaContable.getTipoNota().equals("C")) {
					// Crossing notes only need their pending entries for the crossing form.
					session
							.setAttribute(
									"partidasSeleccionadas",
									notasContablesManager
											.getCrucesPartidasPendientesPorNotaContable(notaContable
													.getCodigo()));
					li_nextPage = ci_NEXT_PAGE_FORM_CRUCE_VIEW;
				}
			} catch (Exception le_e) {
				// On failure the page code stays 0, so the list view shows the raw message;
				// getError is not applied in this branch.
				ls_error = le_e.getMessage();
			}
		} else if (ls_action.equals("backViewTema")) {
			// Resets every per-theme attribute that formExistTema fills to empty objects and F
			// flags. formExistTema only sets client attributes when an identification number
			// exists, so without this reset the next theme could show the previous theme's
			// clients, contracts or indicators.
			session.setAttribute("cliente1Encontrado", new Cliente());
			session.setAttribute("cliente2Encontrado", new Cliente());
			session.setAttribute("tercero1Encontrado", new Tercero());
			session.setAttribute("tercero2Encontrado", new Tercero());
			session.setAttribute("contratosTercero1", new ArrayList());
			session.setAttribute("contratosTercero2", new ArrayList());
			session.setAttribute("indCargueImpositiva", "F");
			session.setAttribute("indRiesgoOperacional", "F");
			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			session.setAttribute("anexosTema", new ArrayList());
			session.setAttribute("riesgoOperacional", new RiesgoOperacional());
			// Also clears optionTema on the request, overriding the value echoed at the start.
			request.setAttribute("optionTema", "");
			li_nextPage = ci_NEXT_PAGE_LIST_VIEW;
		} else if (ls_action.equals("viewDetail")) {
			try {
				// Only the instance code is needed to list its recorded activities for the history
				// view.
				instanciaRow = retrieveInstanciaData(request);
				actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
				request.setAttribute(
						"actividadesRealizadas",
						notasContablesManager
								.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			li_nextPage = ci_NEXT_PAGE_DETAIL_VIEW;
		} else if (ls_action.equals("formExistTema")) {
			// Needs formExist to have stored notaContable and temasConcepto earlier in this
			// session. If temasConcepto is absent, the get call below throws and the outer catch
			// reports the error.
			notaContable = (NotaContable) session.getAttribute("notaContable");
			try {
				temasNotaContable = (ArrayList) session.getAttribute("temasConcepto");
				// Both session attributes end up referring to the same list object.
				temasNotaContableCancelar = temasNotaContable;
				// fldIndiceTema is a position in temasConcepto, and a missing value means 0. An
				// index outside the list throws into the outer catch.
				temaNotaContable = (NotaContableTema) temasNotaContable.get(getParameterInt(request,
						"fldIndiceTema"));
				session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
				session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);
				// Each party is looked up only when its identification number is filled: client,
				// then that client's contracts when a client number exists, then the third party.
				// A failure for one party is reported but does not stop the other party or the
				// indicators below.
				if (!temaNotaContable.getNumeroIdentificacion1().equals("")) {
					try {
						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
						cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
						cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
						session.setAttribute("cliente1Encontrado", cliente);
						if (!cliente.getNumeroCliente().equals("")) {
							contrato.setNumeroCliente(cliente.getNumeroCliente());
							session.setAttribute("contratosTercero1",
									cargaAltamiraManager.getContratosPorCliente(contrato));
						}
						tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
						session.setAttribute("tercero1Encontrado", tercero);
					} catch (Exception le_e) {
						ls_error = getError(le_e.getMessage());
					}
				}
				if (!temaNotaContable.getNumeroIdentificacion2().equals("")) {
					try {
						// New objects keep the first party's client and third party, already
						// stored in the session, from being changed by the second lookup.
						cliente = new Cliente();
						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
						cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
						cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
						session.setAttribute("cliente2Encontrado", cliente);
						if (!cliente.getNumeroCliente().equals("")) {
							contrato.setNumeroCliente(cliente.getNumeroCliente());
							session.setAttribute("contratosTercero2",
									cargaAltamiraManager.getContratosPorCliente(contrato));
						}
						tercero = new Tercero();
						tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
						session.setAttribute("tercero2Encontrado", tercero);
					} catch (Exception le_e) {
						ls_error = getError(le_e.getMessage());
					}
				}
				// The tax flag is T only when the first tax row has a nonzero calculated value. An
				// empty or null tax list throws and yields F.
				try {
					if (((NotaContableTemaImpuesto) temaNotaContable.getImpuestoTema().get(0)).getCalculado() != 0) {
						session.setAttribute("indCargueImpositiva", "T");
					} else {
						session.setAttribute("indCargueImpositiva", "F");
					}
				} catch (Exception le_e) {
					session.setAttribute("indCargueImpositiva", "F");
				}
				// Risk flag: a non-empty risk class code gives T. An empty code, a null risk or a
				// null class code gives F.
				try {
					if (!temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) {
						session.setAttribute("indRiesgoOperacional", "T");
					} else {
						session.setAttribute("indRiesgoOperacional", "F");
					}
				} catch (Exception le_e) {
					session.setAttribute("indRiesgoOperacional", "F");
				}
			} catch (Exception le_e) {
				ls_error = getError(le_e.getMessage());
			}
			// The registration form is shown even when loading failed, with errorMessage set.
			li_nextPage = ci_NEXT_PAGE_FORM_REGISTRO_VIEW;
		} else if (ls_action.equals("anular")) {
			try {
				// The stored instance is loaded before annulment, so the manager receives the full
				// row rather than just the code; the acting user is passed separately.
				instanciaRow = retrieveInstanciaData(request);
				instanciaRow = notasContablesManager.getInstancia(instanciaRow);
				notasContablesManager.anularNotaContable(instanciaRow, li_codigoUsuario);
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			li_nextPage = ci_NEXT_PAGE_LIST_VIEW;
		} else if (ls_action.equals("viewDetail")) {
			try {
				instanciaRow = retrieveInstanciaData(request);
				actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
				request.setAttribute(
						"actividadesRealizadas",
						notasContablesManager
								.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			li_nextPage = ci_NEXT_PAGE_DETAIL_VIEW;
		} else if (ls_action.equals("addObservacion")) {
			try {
				// Observations are added and deleted with the session's user code, then the
				// registration form is shown again.
				notasContablesManager.addObservacion(retrieveObservacionData(request),
						li_codigoUsuario);
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			li_nextPage = ci_NEXT_PAGE_FORM_REGISTRO_VIEW;
		} else if (ls_action.equals("deleteObservacion")) {
			try {
				notasContablesManager.deleteObservacion(retrieveObservacionData(request),
						li_codigoUsuario);
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			li_nextPage = ci_NEXT_PAGE_FORM_REGISTRO_VIEW;
		} else
			li_nextPage = ci_NEXT_PAGE_LIST_VIEW;

		if (li_codigoUsuario == 0) {
			li_nextPage = ci_NEXT_PAGE_LOGIN;
		}

		// Second phase: loads the data the target page needs and picks its JSP path.
		switch (li_nextPage) {
		case ci_NEXT_PAGE_LIST_VIEW: {
			// instanciaRow may still hold the row loaded by the action branch. Only the current
			// user is set on it before listing that user's instances.
			instanciaRow.setCodigoUsuarioActual(li_codigoUsuario);
			try {
				request.setAttribute("instancias",
						notasContablesManager.getInstanciasPorUsuario(instanciaRow));
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			ls_nextPageURL = cs_LIST_VIEW;
			break;
		}
		case ci_NEXT_PAGE_FORM_REGISTRO_VIEW: {
			// Both forms get the active return causes, refreshed in the session on every visit.
			causalDevolucion.setEstado("A");
			try {
				session.setAttribute("causalesDevolucion",
						notasContablesManager.getCausalesDevolucionPorEstado(causalDevolucion));
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			ls_nextPageURL = cs_FORM_REGISTRO_VIEW;
			break;
		}
		case ci_NEXT_PAGE_FORM_CRUCE_VIEW: {
			causalDevolucion.setEstado("A");
			try {
				session.setAttribute("causalesDevolucion",
						notasContablesManager.getCausalesDevolucionPorEstado(causalDevolucion));
			} catch (Exception le_e) {
				ls_error = le_e.getMessage();
			}
			ls_nextPageURL = cs_FORM_CRUCE_VIEW;
			break;
		}
		case ci_NEXT_PAGE_DETAIL_VIEW: {
			ls_nextPageURL = cs_DETAIL_VIEW;
			break;
		}
		case ci_NEXT_PAGE_ERROR_VIEW: {
			ls_nextPageURL = cs_ERROR_VIEW;
			break;
		}
		case ci_NEXT_PAGE_LOGIN: {
			ls_nextPageURL = cs_LOGIN_VIEW;
			break;
		}
		}

		// Set even when empty, so the JSP always finds the attribute. A failure in the switch
		// replaces any message from the action branch.
		request.setAttribute("errorMessage", ls_error);

		// Forwards within the server, so the request attributes set above reach the JSP.
		getServletContext().getRequestDispatcher(ls_nextPageURL)
				.forward(request, response);

	}

}
