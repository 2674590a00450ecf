/*
 * Handles every request for the time-report pages by reading "fldAction", loading notes, topics,
 * taxes, annexes and lookups through two session-bean managers, and forwarding to one of five
 * JSPs. Results travel mainly through the HTTP session: "formExist" fills the session with a note
 * and its topics, "formExistTema" then reads that list by index, and "report" writes an Excel file
 * from the notes a previous list view stored there. A user code in the session attribute
 * "fldCodigoUsuarioNC" is required; without it every action ends on the login page. Each list view
 * reloads the notes and recomputes per-currency totals before forwarding.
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

/**
 * One servlet instance serves all requests, so the two manager fields are shared by concurrent
 * requests while all per-request data stays in local variables, the request or the session.
 */
public class InformeTiemposServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Created once in the constructor and used for note, concept, topic, tax, annex, risk and
	 * activity queries.
	 */
	private NotasContablesSessionAccessBean notasContablesManager;
	/**
	 * Used for branches, currencies, identification types, clients, third parties and contracts.
	 */
	private CargaAltamiraSessionAccessBean cargaAltamiraManager;

	/** Called when a "form view" is requested. */
	private static final int FORM_VIEW = 2;

	/** Called when a "list view" is requested. */
	private static final int LIST_VIEW = 1;

	/** Called when a "detail view" is requested. */
	private static final int DETAIL_VIEW = 3;

	/**
	 * Chosen only after the Excel file was written; the literal 10 used in processRequest is a
	 * further list view that skips reloading.
	 */
	private static final int REPORT_VIEW = 4;
	
	private static final int LOGIN_VIEW = 5;

	/** The form view that is stored in the pages directory. */
	private String cs_FORM_VIEW = "/pages/InformeTiemposFormView.jsp";

	/** The list view that is stored in the pages directory. */
	private String cs_LIST_VIEW = "/pages/InformeTiemposListView.jsp";

	/** The detail view that is stored in the pages directory. */
	private String cs_DETAIL_VIEW = "/pages/InformeTiemposHistoriaListView.jsp";
	
	/**
	 * Shown after a report file has been generated; receives its file name in the "nombreArchivo"
	 * request attribute.
	 */
	private String cs_REPORT_VIEW = "/pages/InformeTiemposExcelView.jsp";

	/** The Login view that is stored in the pages directory. */
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";
	
	public InformeTiemposServlet () {
		notasContablesManager = new NotasContablesSessionAccessBean();
		cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	}

	/**
	 * Absent or empty parameters give 0, so "" and a missing field both mean 0; a non-numeric
	 * value such as "12a" makes the Integer constructor throw NumberFormatException to the caller.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName)  {
			 if (request.getParameter(fieldName)!= null && !request.getParameter(fieldName).equals("")){
				 return new Integer(request.getParameter(fieldName)).intValue();
			 }
			 return new Integer(0).intValue();
	}
	
	/**
	 * A missing parameter becomes ""; a present one is passed through
	 * StringUtils.getStringNormalized.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName)  {
		 return (request.getParameter(fieldName)==null)?	"":StringUtils.getStringNormalized(request.getParameter(fieldName));
	}	
	
	/**
	 * Returns "" instead of null so callers can call equals on the result without a null check.
	 */
	private String getParameterString(HttpServletRequest request, String fieldName)  {
		 return (request.getParameter(fieldName)==null)?	"":request.getParameter(fieldName);
	}	
	
	/**
	 * GET and POST both go to processRequest, so an action behaves the same whichever method the
	 * page uses.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	
	/**
	 * getParameterDate: Retorna el valor de un parametro date de un resquest en formato sql.
	 * @param request
	 * @param fieldName
	 * @param formatDate
	 * @return java.sql.Date
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		// A missing parameter yields the current date; a present one is parsed with formatDate and
		// converted to a java.sql.Date.
		return (request.getParameter(fieldName) == null) ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));  	
	}
	
	/**
	 * Turns a manager error of the form "code: text" into a localized message looked up under
	 * "InformeTiempos." plus the code, e.g. "E01: x" gives key "InformeTiempos.E01". A message
	 * without a colon makes substring throw, and a null message throws too; in those cases, and
	 * whenever the lookup throws, the raw message is returned.
	 */
	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";
		
		try {
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("InformeTiempos." + codigo);
		} catch(Exception e){
			mensaje = errorMessage;
		}
		
		return mensaje;
	}
	
	/**
	 * Only the code is filled in; the manager uses it to fetch the full instance.
	 */
	private Instancia retrieveInstanciaData(HttpServletRequest request) throws ServletException, IOException {
		Instancia row = new Instancia();
		
		row.setCodigo(getParameterInt(request, "fldCodigo"));
		
		return row;
	}
	
	/**
	 * Stamps the activity with the current time and takes instance, user and state from the form
	 * fields.
	 */
	private ActividadRealizada retrieveActividadRealizadaData(HttpServletRequest request) throws ServletException, IOException {
		ActividadRealizada row = new ActividadRealizada();
		
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
		row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuarioActual"));
		row.setEstado(getParameterStringUpper(request, "fldEstado"));
		
		return row;
	}
	
	/**
	 * Copies the note key, concept, origin branch and event type from the form; missing numeric
	 * fields become 0.
	 */
	private NotaContable retrieveNotaContableData(HttpServletRequest request) throws ServletException, IOException {
		NotaContable row = new NotaContable();

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
		row.setCodigoSucursalOrigen(getParameterString(request, "fldCodigoSucursalOrigen"));
		row.setCodigoTipoEvento(getParameterInt(request, "fldCodigoTipoEvento"));
		
		return row;
	}
	
	/**
	 * Linear search for a total with the same currency code; if found, the topic amount is added
	 * to it, otherwise a new total is appended. The list passed in is changed and also returned.
	 * Example: totals [A=100] plus a topic A=50 gives [A=150]; then a topic B=20 gives [A=150,
	 * B=20].
	 */
	private ArrayList addTotal(ArrayList totalesNota, NotaContableTema temaNotaContable) {
		NotaContableTotal totalNotaContable = new NotaContableTotal();
		int count = 0;
		boolean indExisteDivisa = false;
				
		while(count<totalesNota.size()&&!indExisteDivisa) {
			totalNotaContable = (NotaContableTotal)totalesNota.get(count);
			if (totalNotaContable.getCodigoDivisa().equals(temaNotaContable.getCodigoDivisa())){			
				indExisteDivisa = true;
			} else {
				count++;
			}
		}
		
		if (indExisteDivisa){						
			totalNotaContable.setTotal(totalNotaContable.getTotal() + temaNotaContable.getMonto());
			// Writes back the same object whose total was just increased, so the list entry stays
			// at its position.
			totalesNota.set(count, totalNotaContable);
		} else {
			totalNotaContable = new NotaContableTotal();
			totalNotaContable.setCodigoDivisa((temaNotaContable.getCodigoDivisa()));
			totalNotaContable.setTotal(temaNotaContable.getMonto());
			totalesNota.add(totalNotaContable);			
		}
		
		return totalesNota;
	}
	
	/**
	 * The new ArrayList copies only references, so addTotal raises totals inside objects that the
	 * caller's list also holds. Topics with an empty currency code add nothing; a null currency
	 * code throws NullPointerException.
	 */
	private ArrayList getTotalesNota(ArrayList totalesNotaAcumulado, ArrayList temasNotaContable) {
		ArrayList totalesNota = new ArrayList(totalesNotaAcumulado);
		NotaContableTema notaContableTema = new NotaContableTema();
		int count = 0;
		
		for (count = 0; count < temasNotaContable.size(); count++) {
			notaContableTema = (NotaContableTema)temasNotaContable.get(count);

			if (!notaContableTema.getCodigoDivisa().equals("")){
					totalesNota = (addTotal(totalesNota, notaContableTema));
			}
		}

		return totalesNota;
	}
	
	/**
	 * Folds the topics of every note, fetched one note at a time, into a single list holding one
	 * total per currency across all notes. The first failing fetch is rethrown, so no partial
	 * totals are returned.
	 */
	private ArrayList getTotales(ArrayList notasContable) throws Exception {
		Collection temasNota = new ArrayList();
		ArrayList totalesNotas = new ArrayList();
		NotaContable notaContable = new NotaContable();
		int count = 0;
		
		
		for (count = 0; count < notasContable.size(); count++) {
			notaContable = (NotaContable)notasContable.get(count);

			try {
				temasNota = notasContablesManager.getTemasPorNotaContable(notaContable.getCodigo());
				totalesNotas = getTotalesNota(totalesNotas, new ArrayList(temasNota));
					
			} catch (Exception e)  {
				throw e;
			}
		}
		
		return totalesNotas;
	}
	

	/**
	 * Sets request attributes the pages always read, chooses a view code from the action, loads
	 * the data that view needs, and forwards with "errorMessage" set. Failures inside an action
	 * are caught and shown as a message instead of aborting the request.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ArrayList notasContable = new ArrayList();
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
		NotaContableTema notaContableTema = new NotaContableTema();
		ArrayList impuestosTemasNotaContable = new ArrayList();
		NotaContableTemaImpuesto impuestoTemaNotaContable = new NotaContableTemaImpuesto();
		Impuesto impuesto = new Impuesto();
		RiesgoOperacional riesgoOperacional = new RiesgoOperacional();
		ArrayList totalesNota = new ArrayList();
		NotaContableTotal totalNota = new NotaContableTotal();
		ArrayList anexosTema = new ArrayList();
		Anexo anexoTema = new Anexo();
		Anexo anexo = new Anexo();
		Cliente cliente = new Cliente();
		Tercero tercero = new Tercero();
		Contrato contrato = new Contrato();
		
		String tituloReporteExcel = "";
		
		String errorMessage = "";
		
		int nextPage = LIST_VIEW;
		String nextPageURL = "";
		
		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		String optionTema = getParameterString(request, "fldOptionTema");
		int codigoUsuario = 0;
		
		// getSession creates a session when none exists, so a first request gets an empty one and,
		// lacking a user code, goes to login.
		HttpSession session = request.getSession();
		// A missing attribute makes intValue throw NullPointerException and a non-Integer value
		// throws ClassCastException; both are treated as user 0, meaning not logged in.
		try {
			codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch(Exception e) {
			codigoUsuario = 0;
		}
		
		request.setAttribute("indiceTema", getParameterString(request, "fldIndiceTema"));
		request.setAttribute("option", option);
		request.setAttribute("optionTema", optionTema);

		// Page number defaults to "1" when the field is absent or empty.
		request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("")? "1" : getParameterString(request, "fldPage")));
		
		// The login check comes first, so no action runs its queries for an anonymous session.
		if (codigoUsuario == 0) {
			nextPage = LOGIN_VIEW;
		} else if (action.equals("init")) {
			nextPage = LIST_VIEW;
		} else if (action.equals("changeConcepto")) {
			request.setAttribute("tipoNota", getParameterString(request, "fldTipoNota"));
			request.setAttribute("codigoSucursalOrigen", getParameterString(request, "fldCodigoSucursalOrigen"));
			request.setAttribute("codigoSucursalDestino", getParameterString(request, "fldCodigoSucursalDestino"));
			request.setAttribute("codigoConcepto", getParameterString(request, "fldCodigoConcepto"));
			request.setAttribute("codigoTema", getParameterString(request, "fldCodigoTema"));
			request.setAttribute("codigoTipoEvento", getParameterString(request, "fldCodigoTipoEvento"));
			request.setAttribute("partidaContable", getParameterString(request, "fldPartidaContable"));
			request.setAttribute("contrapartidaContable", getParameterString(request, "fldContrapartidaContable"));
			request.setAttribute("fechaDesde", getParameterString(request, "fldFechaDesde"));
			request.setAttribute("fechaHasta", getParameterString(request, "fldFechaHasta"));
			request.setAttribute("codigoEstado", getParameterString(request, "fldCodigoEstado"));
			request.setAttribute("codigoDivisa", getParameterString(request, "fldCodigoDivisa"));
			request.setAttribute("numeroIdentificacion", getParameterString(request, "fldNumeroIdentificacion"));
			request.setAttribute("Descripcion", getParameterString(request, "fldDescripcion"));
			nextPage = LIST_VIEW;
		} else if (action.equals("search")) {
			nextPage = LIST_VIEW;
		} else if (action.equals("list")) {
			request.setAttribute("fldPage", getParameterString(request, "fldPage"));
			nextPage = 10;
		}  else if (action.equals("report")) {
			tituloReporteExcel = "Notas InformeTiempos";
			try {
				ReportesExcel reportesExcel = new ReportesExcel();
				reportesExcel.setStrPath(request.getRealPath("/"));
				reportesExcel.setNombreArchivo("NC_CERRADAS_" + StringUtils.getString(DateUtils.getTimestamp(), "ddMMyyyyHHmmss") + ".xls");
				reportesExcel.getReporteGeneral(tituloReporteExcel, (Collection)session.getAttribute("notasContables"));
					
				request.setAttribute("nombreArchivo", reportesExcel.getNombreArchivo());
				nextPage = REPORT_VIEW;
			} catch (Exception ex) {
				// On failure the list page is shown from session data (code 10) with the exception
				// message.
				errorMessage = ex.getMessage();
				nextPage = 10;
			}
		} else if (action.equals("formExist")) {
			try {
				instanciaRow = notasContablesManager.getInstancia(retrieveInstanciaData(request));
				session.setAttribute("instancia", instanciaRow);
				
				notaContable.setCodigo(instanciaRow.getCodigoNotaContable());
				notaContable = notasContablesManager.getNotaContable(notaContable);
				session.setAttribute("notaContable", notaContable);
				
				concepto.setCodigo(notaContable.getCodigoConcepto());
				concepto = notasContablesManager.getConcepto(concepto);
				session.setAttribute("conceptoSeleccionado", concepto);							
				
				session.setAttribute("sucursales", cargaAltamiraManager.getSucursalesPorConcepto(concepto));
								
				tema.setCodigoConcepto(notaContable.getCodigoConcepto());
				tema.setEstado("A");
				temas = notasContablesManager.getTemasPorConceptoYEstado(tema);
				
				// Builds one entry per active topic, in the order the manager returned them, each
				// holding that topic's saved data plus its annexes, risk data and one tax entry
				// per tax configured for the topic.
				if (temas.size() != 0){
					Iterator itTemas = temas.iterator();
					while (itTemas.hasNext()) {
						tema = (Tema)itTemas.next();
						temaNotaContable = new NotaContableTema();
						temaNotaContable = notasContablesManager.getTemaNotaContablePorNotaContableYTema(notaContable.getCodigo(), tema.getCodigo());
						
						// A topic without saved data for this note comes back with codigoTema 0;
						// setting the code keeps the entry tied to its topic so the form can still
						// show it.
						if (temaNotaContable.getCodigoTema() == 0){
							temaNotaContable.setCodigoTema(tema.getCodigo());							
						}
		
						// The same Anexo object is reused for every topic, and only its topic code
						// changes between calls.
						anexoTema.setCodigoTema(temaNotaContable.getCodigo());
						anexosTema = new ArrayList(notasContablesManager.getAnexosPorTema(anexoTema));
						riesgoOperacional = notasContablesManager.getRiesgoPorNotaContableYTemaNotaContable(notaContable.getCodigo(), temaNotaContable.getCodigo());
						impuestosTemasNotaContable = new ArrayList();
						impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());
						if (impuestosTema.size() != 0){
							Iterator itImpuestosTema = impuestosTema.iterator();
							while (itImpuestosTema.hasNext()) {
								impuestoTema = (TemaImpuesto)itImpuestosTema.next();
								impuestoTemaNotaContable = new NotaContableTemaImpuesto();
								impuestoTemaNotaContable = notasContablesManager.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(notaContable.getCodigo(), temaNotaContable.getCodigo(), impuestoTema.getCodigoImpuesto());							
								impuestosTemasNotaContable.add(impuestoTemaNotaContable);
							}
						}
						temaNotaContable.setImpuestoTema(impuestosTemasNotaContable);
						temaNotaContable.setAnexoTema(anexosTema);
						temaNotaContable.setRiesgoOperacional(riesgoOperacional);
						temasNotaContable.add(temaNotaContable);
					}
				}
				
				session.setAttribute("temasConcepto", temasNotaContable);
				
				// Totals here are the ones stored for this note, replacing in the session the
				// totals a list view computed.
				totalesNota = new ArrayList(notasContablesManager.getTotalesPorNotaContable(notaContable.getCodigo()));
				session.setAttribute("totalesNota", totalesNota);			
				
			    session.setAttribute("divisas", cargaAltamiraManager.getDivisas());
				session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());
							
				tipoEvento.setEstado("A");
				session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
							
			} catch (Exception ex) {
				errorMessage = ex.getMessage();
			}
			
			nextPage = FORM_VIEW;
		} else if (action.equals("backViewTema")) {			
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
			request.setAttribute("optionTema", "");							
			nextPage = LIST_VIEW;								
		} else if (action.equals("viewDetail")) {
			try {
				instanciaRow = retrieveInstanciaData(request);
				
				actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
				
				request.setAttribute("actividadesRealizadas", notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
			} catch (Exception ex) {
				errorMessage = ex.getMessage();
			}
			
			nextPage = DETAIL_VIEW;

		} else if (action.equals("formExistTema")) {

			notaContable = (NotaContable)session.getAttribute("notaContable");				

			try {

				temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
				// Both session attributes point to the same list, so changes to it or its entries
				// appear under both names.
				temasNotaContableCancelar = temasNotaContable;
				temaNotaContable = (NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"));
				session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
				session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);
				
				// Looks up client, contracts and third party for the first identification. A
				// failure here is recorded and processing continues with the second identification
				// and the flags.
				if (!temaNotaContable.getNumeroIdentificacion1().equals("")) {
					try {
						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
						cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
						cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);						
						
						session.setAttribute("cliente1Encontrado", cliente);
						
						// Contracts are only fetched when a client number was found; otherwise the
						// previous "contratosTercero1" value stays in the session.
						if (!cliente.getNumeroCliente().equals("")) {
							contrato.setNumeroCliente(cliente.getNumeroCliente());					
							session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));
						}
						tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
						
						session.setAttribute("tercero1Encontrado", tercero);											
						
					} catch(Exception e) {
						errorMessage = getError(e.getMessage());
					}
				}
				
				if (!temaNotaContable.getNumeroIdentificacion2().equals("")) {										
					try {						
						// Fresh Cliente and Tercero objects keep the first lookup's results from
						// leaking into the second; the Contrato object is reused with only its
						// client number replaced.
						cliente = new Cliente();
						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
						cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());						
						cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
						session.setAttribute("cliente2Encontrado", cliente);
						
						if(!cliente.getNumeroCliente().equals("")){
							contrato.setNumeroCliente(cliente.getNumeroCliente());							
							session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));
						} 									
						
						tercero = new Tercero();
						tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
						
						session.setAttribute("tercero2Encontrado", tercero);														
																		
					} catch(Exception e) {
						errorMessage = getError(e.getMessage());																			
					}
				}
							
				// Flag "T" when the first tax entry has a non-zero calculated amount; an empty tax
				// list or a null list throws and yields "F".
				try {														
					if(((NotaContableTemaImpuesto)temaNotaContable.getImpuestoTema().get(0)).getCalculado()!=0.00){
						session.setAttribute("indCargueImpositiva", "T");						
					}else{
						session.setAttribute("indCargueImpositiva", "F");
					}					
				}catch (Exception e) {
					session.setAttribute("indCargueImpositiva", "F");
				}					
				
				// Flag "T" when a risk class code is present; a null risk record or null code
				// throws and yields "F".
				try {
					if(!temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) {
						session.setAttribute("indRiesgoOperacional", "T");
					}else{
						session.setAttribute("indRiesgoOperacional", "F");
					}
				}catch (Exception e) {
					session.setAttribute("indRiesgoOperacional", "F");										
				}
				
			} catch(Exception e) {
				errorMessage = getError(e.getMessage());				 				
			}
			
			nextPage = FORM_VIEW;
		} else {
			nextPage = LIST_VIEW;
		}

		if (codigoUsuario==0) {
			nextPage=LOGIN_VIEW;
		} 
		
		// Maps the view code to a JSP path; no action in this method produces a code outside these
		// cases, so nextPageURL is always set before forwarding.
		switch (nextPage) {
		case LIST_VIEW:
			try {				
				// Reloads the notes with fixed arguments, where "5" is the only non-empty filter,
				// then recomputes their per-currency totals. If the reload fails, the session
				// keeps the previous notes; if only the totals fail, the notes are fresh but
				// "totalesNota" keeps older values.
				session.setAttribute("notasContables", notasContablesManager.getNotaContablesPor("", "", "", 0, 0, 0, "", "", "", null, null, "", "5", ""));			
				totalesNota = getTotales(new ArrayList((Collection)session.getAttribute("notasContables")));
				
				session.setAttribute("totalesNota", totalesNota);
			
			} catch (Exception ex) {
				errorMessage = ex.getMessage();
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		case FORM_VIEW:
			nextPageURL = cs_FORM_VIEW;
			break;
		case DETAIL_VIEW:
			nextPageURL = cs_DETAIL_VIEW;
			break;
		case LOGIN_VIEW:
			nextPageURL = cs_LOGIN_VIEW;
			break;
		case REPORT_VIEW:
			nextPageURL = cs_REPORT_VIEW;
			break;
		// Code 10 shows the list page without reloading, used after "list" and after a failed
		// report.
		case 10:
			// List view using the notes already kept in the session
			nextPageURL = cs_LIST_VIEW;
			break;
		default:
			break;
		}

		// Always set, as "" when no error occurred, so the page can read it without a null check.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}

}
