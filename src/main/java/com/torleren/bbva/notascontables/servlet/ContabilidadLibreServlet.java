/*
 * Drives the entry screen for an accounting note with a single topic line. Every GET or POST goes
 * through processRequest, which reads fldAction and then resets the session, edits attachments,
 * looks up clients and third parties, prepares tax rows, or submits the note. The retrieve helpers
 * turn request parameters into NotaContable, NotaContableTema and Anexo objects. Working state
 * such as temasConcepto, totalesNota, anexosTema and search results lives in the HttpSession
 * between requests. On submit, per-currency totals from getTotalesNota must pass validarTotales
 * before the note instance is created and the assigned user is e-mailed; a final switch maps the
 * chosen page code to a JSP.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.NotaContableTemaImpuesto;
import com.torleren.bbva.notascontables.dto.NotaContableTotal;
import com.torleren.bbva.notascontables.dto.RiesgoOperacional;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TipoEvento;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.EMailSender;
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

/***
 * Servlet implementation class ContabilidadLibreServlet
 */
public class ContabilidadLibreServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * The session access beans are built once with the servlet and shared by every request it
	 * serves. notasContablesManager serves notes, instances, users and taxes; cargaAltamiraManager
	 * serves the client, contract, branch, currency and identification-type lookups.
	 */
	private NotasContablesSessionAccessBean notasContablesManager	= new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager		= new CargaAltamiraSessionAccessBean();
	private EMailSender enviarEMail = new EMailSender();
	/**
	 * JSP paths chosen by the final switch in processRequest: page code 10 maps to the error view,
	 * 0 to the form, 1 to the result and 2 to the login view.
	 */
	private String cs_ERROR_VIEW 	= "/pages/ContabilidadLibreErrorView.jsp";
	private String cs_FORM_VIEW 	= "/pages/ContabilidadLibreFormView.jsp";
	private String cs_RESULT_VIEW 	= "/pages/ContabilidadLibreResultView.jsp";
	private String cs_LOGIN_VIEW 	= "/pages/LoginView.jsp";

	/**
	 * Returns 0 when the parameter is absent or empty. Any other text is parsed with new Integer,
	 * so a non-numeric value such as "12a" throws NumberFormatException to the caller.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return  request.getParameter(fieldName) 	!= null && !request.getParameter(fieldName).equals("") ?
						new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue();
	}
	
	/**
	 * Maps a missing parameter to "" so callers can use equals and trim without null checks; an
	 * empty value is returned as is.
	 */
	private String getParameterString(HttpServletRequest request, String fieldName) {
	    return 	request.getParameter(fieldName) 	== null ? "" : request.getParameter(fieldName);	
	}

	/**
	 * Same null-to-empty rule, but a present value is passed through
	 * StringUtils.getStringNormalized; it is used for the description and the attachment name.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
	    return 	request.getParameter(fieldName) 	== null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
	}
	
	/**
	 * Only a missing parameter falls back to DateUtils.getSQLDate(); an empty or present value is
	 * parsed with the given pattern, such as dd-MM-yyyy.
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
	    return 	request.getParameter(fieldName) == null ? DateUtils.getSQLDate() :
		    									  DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName),formatDate));  
	}

	/**
	 * Turns a backend exception message into user text. The part before the first colon is a code
	 * looked up as NotaContable.<code> through Messages, so "E12: detail" looks up
	 * NotaContable.E12. With no colon, indexOf gives -1 and substring throws, so the raw message
	 * is returned; a failing lookup falls back the same way.
	 */
	private String getError(String errorMessage) {
		String codigo 	= "";
		String mensaje	= "";
		
		try {
		    codigo 	= errorMessage.substring(0,errorMessage.indexOf(":")); 
			mensaje = Messages.getString("NotaContable." + codigo);
		} catch (Exception le_e) {
			mensaje = errorMessage;
		}
		
		return mensaje;
	}
	
	/**
	 * GET and POST share one handler, so every action can arrive either way.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
	}
	
	/**
	 * Builds a Tema holding only the topic code from fldCodigoTema, or 0 when it is absent.
	 */
	private Tema retrieveTemaData(HttpServletRequest request) throws ServletException, IOException {
	    Tema row = new Tema();
		
	    row.setCodigo(getParameterInt(request,"fldCodigoTema"));
	    
		return row; 
	}

	/**
	 * Reads the note header fields. The note type is fixed to "R" for every note built here,
	 * whatever the request sends.
	 */
	private NotaContable retrieveNotaContableData(HttpServletRequest request) throws ServletException, IOException {
	    NotaContable row = new NotaContable();
	    
	    row.setCodigo(getParameterInt(request,"fldCodigo"));
	    row.setCodigoConcepto(getParameterInt(request,"fldCodigoConcepto"));
	    row.setCodigoSucursalOrigen(getParameterString(request,"fldCodigoSucursalOrigen"));
	    row.setCodigoTipoEvento(getParameterInt(request,"fldCodigoTipoEvento"));
	    row.setTipoNota("R");
	    
		return row; 
	}

	/**
	 * Applies per-tax exemption flags from parameters named fldImpuestoExonerar plus the tax code,
	 * e.g. fldImpuestoExonerar7 for code 7. The rows are updated in place and the same objects are
	 * collected into a new list. A blank or missing flag leaves the row's existing exonera value
	 * untouched.
	 */
	private ArrayList retrieveTemaImpuestoData(HttpServletRequest request, ArrayList impuestos) throws ServletException, IOException {
		ArrayList impuestosTema 	= new ArrayList();
		NotaContableTemaImpuesto row 	= new NotaContableTemaImpuesto();
		String aux 					= "";
		int count 					= 0;

		for (count = 0; count < impuestos.size(); count++) {
    	    row 	= (NotaContableTemaImpuesto)impuestos.get(count);
		
    	    aux 	= getParameterString(request,"fldImpuestoExonerar" + String.valueOf(row.getCodigoImpuesto()));
    	    if(aux != null && !aux.equals("")) {
    	    	row.setExonera(aux);
    	    }
    	    impuestosTema.add(row);
    	}
		
		return impuestosTema; 
	}

	/**
	 * Rebuilds the topic line from form fields on every request. Only the attachment list comes
	 * from the session attribute anexosTema, which the default action resets to an empty list.
	 */
	private NotaContableTema retrieveTemaNotaContableData(HttpServletRequest request) throws ServletException, IOException {
	    NotaContableTema row = new NotaContableTema();

	    row.setCodigoTema(getParameterInt(request,"fldCodigoTema"));
	    row.setFechaContable(getParameterDate(request,"fldFechaContable","dd-MM-yyyy"));
	    row.setPartidaContable(getParameterString(request,"fldPartidaContable"));
	    row.setNaturalezaPartidaContable(getParameterString(request,"fldNaturalezaPartidaContable"));
	    row.setContrapartidaContable(getParameterString(request,"fldContrapartidaContable"));
	    row.setNaturalezaContrapartidaContable(getParameterString(request,"fldNaturalezaContrapartidaContable"));
	    row.setCodigoSucursalDestinoPartida(getParameterString(request,"fldCodigoSucursalDestinoPartida"));
	    row.setCodigoSucursalDestinoContraPartida(getParameterString(request,"fldCodigoSucursalDestinoContraPartida"));
		row.setCodigoDivisa(getParameterString(request,"fldCodigoDivisa"));
	    // An empty or non-numeric fldMonto makes new Double throw, and the amount falls back to
	    // 0.0, which validarTotales then counts as no amount.
	    try {
		    row.setMonto(new Double(getParameterString(request,"fldMonto")));
	    } catch (Exception le_e) {
		    row.setMonto(0.0);
	    }
	    row.setReferencia1(getParameterString(request,"fldReferencia1"));
	    row.setReferencia2(getParameterString(request,"fldReferencia2"));
	    row.setTipoIdentificacion1(getParameterString(request,"fldCodigoTipoIdentificacion1"));
	    row.setTipoIdentificacion2(getParameterString(request,"fldCodigoTipoIdentificacion2"));
	    row.setNumeroIdentificacion1(getParameterString(request,"fldNumeroIdentificacion1"));
	    row.setNumeroIdentificacion2(getParameterString(request,"fldNumeroIdentificacion2"));
	    row.setDigitoVerificacion1(getParameterString(request,"fldDigitoVerificacion1"));
	    row.setDigitoVerificacion2(getParameterString(request,"fldDigitoVerificacion2"));
	    row.setNombreCompleto1(getParameterString(request,"fldNombreCompleto1"));
	    row.setNombreCompleto2(getParameterString(request,"fldNombreCompleto2"));
	    row.setContrato1(getParameterString(request,"fldNumeroContrato1"));
	    row.setContrato2(getParameterString(request,"fldNumeroContrato2"));
	    row.setDescripcion(getParameterStringUpper(request,"fldDescripcion"));
	    row.setAnexoTema((ArrayList)request.getSession().getAttribute("anexosTema"));
	    
		return row; 
	}
	
	/**
	 * Builds an attachment entry stamped with DateUtils.getTimestamp() and instance state "1". The
	 * instance and the uploading user are taken from hidden fields.
	 */
	private Anexo retrieveAnexoData(HttpServletRequest request) throws ServletException, IOException {
	    Anexo row 		= new Anexo();
		String archivoAux = "";
	    
		row.setCodigo(getParameterInt(request,"fldCodigoAnexo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request,"fldCodigoInstancia"));
		row.setCodigoUsuario(getParameterInt(request,"fldCodigoUsuarioActual"));
		row.setNombre(getParameterStringUpper(request,"fldAnexoNombre"));

		// Keeps only the file name from a browser path. A value starting with "/" is cut after its
		// last slash and any other value after its last backslash, so "/tmp/x/acta.pdf" and
		// "C:\docs\acta.pdf" both give "acta.pdf". With no separator, lastIndexOf gives -1 and the
		// whole string is kept before it goes to StringUtils.getString with 100 as the second
		// argument.
		archivoAux = getParameterString(request,"fldAnexoArchivo");
		if (archivoAux.startsWith("/")) {
		    row.setArchivo(StringUtils.getString(archivoAux.substring(archivoAux.lastIndexOf("/") + 1),100));
		} else {
		    row.setArchivo(StringUtils.getString(archivoAux.substring(archivoAux.lastIndexOf("\\") + 1),100));
		}
		
		row.setEstadoInstancia("1");
	    
		return row; 
	}

	/**
	 * Adds one topic amount into the per-currency totals list, then mutates and returns that same
	 * list. A linear scan stops at the first entry with an equal currency code; a match has its
	 * total increased, otherwise a new entry is appended, so a currency never appears twice.
	 * Example: [USD 100] plus a USD 50 topic gives [USD 150], and then a EUR 20 topic gives [USD
	 * 150, EUR 20].
	 */
	private ArrayList addTotal(ArrayList totalesNota, NotaContableTema temaNotaContable) {
	    NotaContableTotal totalNotaContable 	= new NotaContableTotal();
	    int count 	= 0;
	    boolean indExisteDivisa 				= false;

	    while (count < totalesNota.size() && !indExisteDivisa) {
			totalNotaContable = (NotaContableTotal)totalesNota.get(count);
	    	if(totalNotaContable.getCodigoDivisa().equals(temaNotaContable.getCodigoDivisa())) {
	    		indExisteDivisa = true;
	    	} else {
		    	count = count + 1;
	    	}
	    } 
    	
    	if(indExisteDivisa) {
    		totalNotaContable.setTotal(totalNotaContable.getTotal() + temaNotaContable.getMonto());
    		totalesNota.set(count, totalNotaContable);
    	} else {
    		totalNotaContable = new NotaContableTotal();
    		totalNotaContable.setCodigoDivisa(temaNotaContable.getCodigoDivisa());
    		totalNotaContable.setTotal(temaNotaContable.getMonto());
    		totalesNota.add(totalNotaContable);
    	}

    	return totalesNota;
	}

	/**
	 * Folds all topics into per-currency totals. Topics with an empty currency code are skipped,
	 * so a list whose only topic has no currency yields an empty list.
	 */
	private ArrayList getTotalesNota(ArrayList temasNotaContable) {
	    ArrayList totalesNota 					= new ArrayList();
	    NotaContableTema notaContableTema 		= new NotaContableTema();
	    
	    for(int count = 0; count < temasNotaContable.size(); count++) {
	    	notaContableTema = (NotaContableTema)temasNotaContable.get(count);
	    	if(!notaContableTema.getCodigoDivisa().equals("")) {
		    	totalesNota = addTotal(totalesNota,notaContableTema);
	    	}
	    }
	    
		return totalesNota;
	}
	
	/**
	 * Returns false for an empty list, or when any mandatory topic lacks an accounting date or has
	 * an amount of exactly 0.0; the scan stops at the first failing topic. Optional topics are not
	 * checked.
	 */
	private boolean validarTemasObligatorios(ArrayList temasNotaContable) {
		ArrayList totalesNota 					= new ArrayList();
	    NotaContableTema notaContableTema 		= new NotaContableTema();
	    int count = 0;
	    boolean indValido = true;
	    
	    if(temasNotaContable.size() != 0) {
		    while (count < temasNotaContable.size() && indValido) {
		    	notaContableTema = (NotaContableTema)temasNotaContable.get(count);
		    	if(notaContableTema.isObligatorio() && (notaContableTema.getFechaContable() == null || notaContableTema.getMonto() == 0.0)) {
		    		indValido = false;
		    	}
		    	count++;
		    }
	    } else {
	    	indValido = false;
	    }
	    
		return indValido;
	}
	
	/**
	 * Passes when at least one currency total is non-zero, negative totals included; an empty list
	 * or all-zero totals fail. Example: [USD 0.0, EUR -5.0] is valid because EUR counts. The
	 * comparison with 0.0 is exact.
	 */
	private boolean validarTotales(ArrayList totalesNotaContable) {
		NotaContableTotal notaContableTotal	= new NotaContableTotal();
	    int count = 0;
	    int countDiferenteCero = 0;
	    boolean indValido = false;
	    
	    if(totalesNotaContable.size() != 0) {
		    while (count < totalesNotaContable.size()) {
		    	notaContableTotal = (NotaContableTotal)totalesNotaContable.get(count);
		    	if(notaContableTotal.getTotal() != 0.0) {
		    		countDiferenteCero = countDiferenteCero + 1;
		    	}
		    	count++;
		    }
	    }

		if(countDiferenteCero == 0) {
			indValido = false;
		} else {
			indValido = true;
		}

		return indValido;
	}
	
	/**
	 * Dispatches on fldAction and records the next page as a code in nextPage: 0 form, 1 result, 2
	 * login, 10 error. An unknown or empty action falls into the last branch, which resets the
	 * session's working state.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		NotaContable notaContable 								= new NotaContable();
	    TipoEvento tipoEvento									= new TipoEvento();
	    NotaContableTema temaNotaContable 						= new NotaContableTema();
	    Collection impuestosTema 								= new ArrayList();
	    TemaImpuesto impuestoTema								= new TemaImpuesto();
	    ArrayList impuestosTemasNotaContable 					= new ArrayList();
	    NotaContableTemaImpuesto impuestoTemaNotaContable		= new NotaContableTemaImpuesto();
	    Impuesto impuesto										= new Impuesto();
	    ArrayList totalesNota                                   = new ArrayList();
	    NotaContableTotal totalNotaContable                     = new NotaContableTotal();
	    //variables para el manejo de anexo del tema	    
		ArrayList anexosTema									= new ArrayList();
		Anexo anexoTema											= new Anexo();
		Anexo anexoTemaAux											= new Anexo();
		//variables para tercero 1 y 2 del tema
	    Cliente cliente											= new Cliente();
	    Tercero tercero											= new Tercero();
	    Contrato contrato										= new Contrato();
	    //variables para el e-mail
	    UsuarioModulo usuarioModuloActual						= new UsuarioModulo();
	    UsuarioModulo usuarioModulo								= new UsuarioModulo();
	    int codigoUsuarioAsignado								= 0;
	    //variables para el routing
	    Instancia instancia										= new Instancia();
	    int idInstancia											= 0;
	    int count 												= 0;
	    boolean existeAnexo										= false;
	    
	    String errorMessage										= "";
	    
	    int    nextPage 										= 0;
	    String nextPageURL 										= "";
	    
	    String action 											= getParameterString(request,"fldAction");
	    String option 											= getParameterString(request,"fldOption");
	    int    codigoUsuario 									= 0;

	    HttpSession session = request.getSession();
	
		// The user code comes from the session. A missing attribute unboxes null and a non-Integer
		// value fails the cast; both are caught here and treated as user 0, which leads to the
		// login page.
		try {
		  codigoUsuario = (Integer)session.getAttribute("fldCodigoUsuarioNC");
		} catch (Exception le_e) {
		  codigoUsuario = 0;
		}
	    
	    request.setAttribute("option", option);
	    // Defaults the paging parameter to "1" when it is absent or empty.
	    request.setAttribute("fldPage",		getParameterString(request,"fldPage").equals("") 	? "1" : getParameterString(request,"fldPage"));
	    
	    // With no known user, every action branch below is skipped.
	    if (codigoUsuario == 0) {
	        nextPage = 2;
	    } else if (action.equals("formNew")) {
	    	request.setAttribute("notaContable", new NotaContable());
			try {
			    // verificarUsuarioSubGerente receives the current user's area code. An empty reply
			    // opens the form and any other text is shown on the error page. If the call
			    // throws, nextPage keeps its initial 0 and the form opens with the translated
			    // error.
			    errorMessage = notasContablesManager.verificarUsuarioSubGerente(((UsuarioModulo)session.getAttribute("usuarioActual")).getCodigoAreaModificado());
			    if (errorMessage.equals("")) {
			        nextPage=0;
			    } else {
    	    	    nextPage=10;
			    }
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
	    } else if (action.equals("add")) {
	    	try {
		    	notaContable		= retrieveNotaContableData(request); 
		    	request.setAttribute("notaContable",  notaContable);
		    	temaNotaContable	= retrieveTemaNotaContableData(request);
		    	request.setAttribute("temaNotaContable",  temaNotaContable);
		    	// The submitted topic becomes the session's only topic, replacing any earlier
		    	// list, and the totals are derived from that list before validation.
		    	session.setAttribute("temasConcepto", new ArrayList(java.util.Collections.singletonList(temaNotaContable)));
		    	session.setAttribute("totalesNota", getTotalesNota((ArrayList)session.getAttribute("temasConcepto")));
		    	// Example: a topic with currency "" or amount 0.0 gives no non-zero total, so
		    	// nothing is created and the form returns with the "no topic" message.
		    	if(validarTotales((ArrayList)session.getAttribute("totalesNota"))) {
			        // The instance is created from the session topic list and totals, with empty
			        // lists for the other collections. A returned id of 0 means no instance was
			        // created.
			        idInstancia = notasContablesManager.crearInstanciaNotaContable(
    	    	        		notaContable,
		                    (Collection)session.getAttribute("temasConcepto"), 
		                    new ArrayList(),
		                    new ArrayList(),
		                    (Collection)session.getAttribute("totalesNota"), 
		                    new ArrayList(),
		                    codigoUsuario
		                    );
			
		    		if(idInstancia != 0) {
		    			instancia.setCodigo(idInstancia);
		    			try {
			    			// Reads back the instance and its note to show the filing number on
			    			// the result page. It then e-mails the user the instance was assigned
			    			// to, passing the current user's address as the second argument.
			    			instancia	= notasContablesManager.getInstancia(instancia);
			    			
			    			notaContable	= new NotaContable();
			    			notaContable.setCodigo(instancia.getCodigoNotaContable());
			    			notaContable	= notasContablesManager.getNotaContable(notaContable);
	    	    	        request.setAttribute("idNotaContable",  notaContable.getNumeroRadicacion());
	    	    	        // nextPage is set before the user lookups and the e-mail, so a failure
	    	    	        // in those still shows the result page, now with the error text.
	    	    	        nextPage = 1;
	    	    	        
	    	    	        codigoUsuarioAsignado = instancia.getCodigoUsuarioActual();
	    	    	        //busco el e-mail del usuario asignado
	    	    	        usuarioModulo.setCodigo(codigoUsuarioAsignado);
	    	    	        usuarioModulo	= notasContablesManager.getUsuarioModulo(usuarioModulo);
	    	    	        //envio e-mail al usuario asignado
	    	    	        usuarioModuloActual.setCodigo(codigoUsuario);
	    	    	        usuarioModuloActual	= notasContablesManager.getUsuarioModulo(usuarioModuloActual);
	    	    	        enviarEMail.sendEmail(
			    	    	        			usuarioModulo.geteMailModificado(), 
			    	    	        			usuarioModuloActual.geteMailModificado(), 
			    	    	        			"Módulo Notas Contables - Registro para aprobar",
			    	    	        			"Por favor ingrese al módulo de Notas Contable, se le ha asignado un registro que requiere su verificación");
	    	    	    } catch (Exception e) {
	    	    	    	errorMessage = getError(e.getMessage());
			    		}
		    		} else {
		    			errorMessage = "No se pudo crear la Nota Contable porque no existe ningún usuario con rol 'SubGerente, Gerente o Responsable del Área Central' para la sucursal origen. Consulte al Administrador del sistema.";
		    		}
	    		} else {
    	    		errorMessage = "No ha diligenciado la información de ningún tema para la Nota Contable";
		    	}
	    	} catch (Exception le_e) {
	    		// Any failure while reading the form or creating the instance returns to the form
	    		// with the translated message.
	    		errorMessage = getError(le_e.getMessage());
	    		nextPage = 0;
	    	}
	    } else if (action.equals("addAnexo")) {
	    	// As in the other form actions, the header and topic are re-read and put back on the
	    	// request so the form redisplays what was typed.
	    	notaContable	= retrieveNotaContableData(request); 
	    	request.setAttribute("notaContable",  notaContable);
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);
			
			
			try {
				anexoTema	= retrieveAnexoData(request);
		  
				// An attachment is added only when its name is not blank and no existing entry has
				// an equal name. The comparison is exact and case-sensitive on the name as
				// returned by getParameterStringUpper.
				if (!anexoTema.getNombre().trim().equals("")) {
	 			    anexosTema	= temaNotaContable.getAnexoTema();
	 			    
	 			   existeAnexo = false;
	 			    for(count = 0 ; count < anexosTema.size() ; count++) {
	 			    	anexoTemaAux	= (Anexo)anexosTema.get(count);
	 			    	if(anexoTemaAux.getNombre().equals(anexoTema.getNombre())) {
	 			    		existeAnexo = true;
	 			    		break;
	 			    	}
	 			    }
	 			    
	 			    if(!existeAnexo) {
		 			    anexosTema.add(anexoTema);
		 			    temaNotaContable.setAnexoTema(anexosTema);
		 			    request.setAttribute("temaNotaContable", temaNotaContable);
	 			    } else {
	 			    	errorMessage = "Ya existe un Anexo con ese nombre";
	 			    }
				} else {
			   		errorMessage = "El nombre del Anexo no puede estar en blanco";
				}
			} catch (Exception le_e) {
				// Attachment errors keep the raw exception message instead of going through
				// getError.
				errorMessage = le_e.getMessage();
			}
			nextPage=0;
	    } else if (action.equals("deleteAnexo")) {
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);

	    	try {
 			    anexosTema	= temaNotaContable.getAnexoTema();
 			    // fldIndiceAnexo is a position, so ArrayList.remove(int) drops the entry at that
 			    // index. An absent index parses as 0 and removes the first entry; an out-of-range
 			    // index throws IndexOutOfBoundsException, whose message becomes the error.
 			    anexosTema.remove(getParameterInt(request,"fldIndiceAnexo"));
 			    temaNotaContable.setAnexoTema(anexosTema);
 			    request.setAttribute("temaNotaContable", temaNotaContable);
			} catch (Exception le_e) {
				errorMessage = le_e.getMessage();
			}
			nextPage=0;
	    } else if (action.equals("searchClienteTercero1")) {
	    	// Looks up party 1 both as a bank client and as a third party and stores each result
	    	// in the session for the form. A client whose returned identification number is empty
	    	// counts as not found, so no contracts are loaded and the not-found message is set,
	    	// yet the third-party lookup still runs.
	    	notaContable		= retrieveNotaContableData(request); 
	    	request.setAttribute("notaContable",  notaContable);
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);
	 	    try {
	 	        //Busco primero el cliente
	 	        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
	 	  	    cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
	 	  	    cliente	= cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
 	 	        session.setAttribute("cliente1Encontrado",  cliente);

		 	    if(!cliente.getNumeroIdentificacion().equals("")) {
		 	  		// Busco contratos del cliente
		 	  	    contrato.setNumeroCliente(cliente.getNumeroCliente());
		 	  	    // Contracts are looked up by the found client's number, not by the
		 	  	    // identification that was entered.
		 	  	    session.setAttribute("contratosTercero1",  cargaAltamiraManager.getContratosPorCliente(contrato));		   	
		 	    } else {
		 	    	errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";	
		 	    }

		 	   // Busco el tercero
 	 	        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
 	 	        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
 	 	        tercero	= cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
 		 	    session.setAttribute("tercero1Encontrado",  tercero);
	 	    } catch (Exception le_e) {
	    		errorMessage = getError(le_e.getMessage());
	    	}
	        nextPage = 0;
		} else if (action.equals("searchClienteTercero2")) {
	    	// Same lookup as for party 1, using the second identification fields and the session
	    	// keys ending in 2.
	    	notaContable		= retrieveNotaContableData(request); 
	    	request.setAttribute("notaContable",  notaContable);
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);
	 	    try {
  	 	        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
	 	  	    cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
	 	  	    cliente	= cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
 	 	        session.setAttribute("cliente2Encontrado",  cliente);

 	 	        if(!cliente.getNumeroIdentificacion().equals("")) {
		 	  		// Busco contratos del cliente
		 	  	    contrato.setNumeroCliente(cliente.getNumeroCliente());
		 	  	    session.setAttribute("contratosTercero2",  cargaAltamiraManager.getContratosPorCliente(contrato));		   	
		 	    } else {
		 	    	errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";	
		 	    }

		 	   // Busco el tercero
 	 	        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
 	 	        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
 	 	        tercero	= cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
 		 	    session.setAttribute("tercero2Encontrado",  tercero);
	 	    } catch (Exception le_e) {
	    		errorMessage = getError(le_e.getMessage());
	    	}
	        nextPage = 0;
		} else if (action.equals("viewImpuestos")) {
	    	// Builds one tax row per tax configured for the topic, with the topic amount as base
	    	// and calculado = base × value / 100; amount 1000 with a tax value of 19 gives 190.
	    	// The rows are appended to the list from temaNotaContable.getImpuestoTema() and stored
	    	// in the session. indCargueImpositiva "T" marks them as computed.
	    	notaContable		= retrieveNotaContableData(request); 
	    	request.setAttribute("notaContable",  notaContable);
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);
			
			try {
			    //Cargo los impuestos que conforman el tema
			    impuestosTema 	= notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());     
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
		      
			count						= 0;
			impuestosTemasNotaContable 	= temaNotaContable.getImpuestoTema();

		    // If the tax list could not be loaded, impuestosTema stays the empty ArrayList from
		    // its declaration and no rows are added.
		    if (impuestosTema.size() != 0) { 
			    Iterator itImpuestosTema = impuestosTema.iterator();
			    while (itImpuestosTema.hasNext()) {
			    	impuestoTema = (TemaImpuesto)itImpuestosTema.next();
			
			    	// Calcular tabla con valores para la interface de Impositiva 
					impuesto	= new Impuesto();
					impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
				    try {
						// A failed rate lookup is recorded in errorMessage, but the row is still
						// added, computed from the locally built Impuesto that only has its code
						// set.
						impuesto 	= notasContablesManager.getImpuesto(impuesto);
				    } catch (Exception le_e) {
						errorMessage = getError(le_e.getMessage());
				    }
					
					impuestoTemaNotaContable = new NotaContableTemaImpuesto();
					impuestoTemaNotaContable.setCodigoTemaNotaContable(0);
					impuestoTemaNotaContable.setCodigoImpuesto(impuestoTema.getCodigoImpuesto());
					impuestoTemaNotaContable.setBase(temaNotaContable.getMonto());
					impuestoTemaNotaContable.setCalculado(impuestoTemaNotaContable.getBase() * (impuesto.getValor()/100.0));
					impuestosTemasNotaContable.add(impuestoTemaNotaContable);
				
					count++;
			    }
 	    	}
	        
	        session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);
	        session.setAttribute("indCargueImpositiva", "T");
	        
	        nextPage = 0;  	    	
	    } else if (action.equals("changeImporte")) {
	    	// Builds the same tax rows as viewImpuestos, but with base and calculado set to 0.0
	    	// and indCargueImpositiva set to "F", so no computed value is carried into these rows.
	    	notaContable		= retrieveNotaContableData(request); 
	    	request.setAttribute("notaContable",  notaContable);
	    	temaNotaContable	= retrieveTemaNotaContableData(request);
			request.setAttribute("temaNotaContable",  temaNotaContable);
			
			try {
			    //Cargo los impuestos que conforman el tema
			    impuestosTema 	= notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());     
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
		      
			count						= 0;
			impuestosTemasNotaContable 	= temaNotaContable.getImpuestoTema();

		    if (impuestosTema.size() != 0) { 
			    Iterator itImpuestosTema = impuestosTema.iterator();
			    while (itImpuestosTema.hasNext()) {
			    	impuestoTema = (TemaImpuesto)itImpuestosTema.next();
			
			    	// Reiniciar los valores para la interface de Impositiva 
					impuesto	= new Impuesto();
					impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
				    try {
						impuesto 	= notasContablesManager.getImpuesto(impuesto);
				    } catch (Exception le_e) {
						errorMessage = getError(le_e.getMessage());
				    }
					
					impuestoTemaNotaContable = new NotaContableTemaImpuesto();
					impuestoTemaNotaContable.setCodigoTemaNotaContable(0);
					impuestoTemaNotaContable.setCodigoImpuesto(impuestoTema.getCodigoImpuesto());
					impuestoTemaNotaContable.setBase(0.0);
					impuestoTemaNotaContable.setCalculado(0.0);
					impuestosTemasNotaContable.add(impuestoTemaNotaContable);
				
					count++;
			    }
 	    	}
	        
	        session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);
	        session.setAttribute("indCargueImpositiva", "F");

	        nextPage = 0;  	    	
    	} else {
	        // Starts a new note. Every session key the form reads is replaced with an empty object
	        // or list, including totals, search results, attachments and the tax-load flag. The
	        // same area check as formNew then picks the form or the error view.
	        request.setAttribute("notaContable",  new NotaContable());
			session.setAttribute("indCargueImpositiva", "F");
	    	session.setAttribute("conceptoSeleccionado", new Concepto());
		    session.setAttribute("temasConcepto", new ArrayList());
		    session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
		    session.setAttribute("totalesNota",  new ArrayList());
        
			session.setAttribute("sucursales", new ArrayList());
			session.setAttribute("divisas",	new ArrayList());
			session.setAttribute("tiposIdentificacion", new ArrayList());
		    
		    session.setAttribute("cliente1Encontrado", new Cliente());
		    session.setAttribute("cliente2Encontrado", new Cliente());
		    session.setAttribute("tercero1Encontrado", new Tercero());
		    session.setAttribute("tercero2Encontrado", new Tercero());
		    
		    session.setAttribute("contratosTercero1",	new ArrayList());
		    session.setAttribute("contratosTercero2",	new ArrayList());
		    
		    session.setAttribute("anexosTema", new ArrayList());
		    session.setAttribute("riesgoOperacional", new RiesgoOperacional());
		    
		    request.setAttribute("optionTema", "");
			try {
			    errorMessage = notasContablesManager.verificarUsuarioSubGerente(((UsuarioModulo)session.getAttribute("usuarioActual")).getCodigoAreaModificado());
			    if (errorMessage.equals("")) {
			        nextPage=0;
			    } else {
    	    	    nextPage=10;
			    }
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
	    }
	    // Si no es conocido el usuario vuelve a ingresar al modulo desde el men&uacute; principal
	    if (codigoUsuario == 0) {
	        nextPage = 2;
	    }
	    
	    // Only codes 0, 1, 2 and 10 are assigned above, so nextPageURL is always set before the
	    // forward.
	    switch (nextPage) {
	    case 0: 
			try {
			  	// The form view reloads its lookup lists on every display. Each load has its own
			  	// try, so one failure does not stop the others, and a later failure's raw message
			  	// replaces an earlier one without going through getError.
			  	session.setAttribute("montosMaximos", notasContablesManager.getMontoMaximos());
			 } catch (Exception le_e) {
			    errorMessage = le_e.getMessage();
			 }
			
			try {
			  session.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
			 } catch (Exception le_e) {
			  	errorMessage = le_e.getMessage();
			 }

			try {
			  session.setAttribute("divisas",	cargaAltamiraManager.getDivisas());
			 } catch (Exception le_e) {
			   	errorMessage = le_e.getMessage();
			 }

			try {
			    session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());
			 } catch (Exception le_e) {
			    errorMessage = le_e.getMessage();
			 }
			 
			 // Only event types in state "A" are offered on the form.
			 tipoEvento.setEstado("A");
			 try {
			    session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
			 } catch (Exception le_e) {
			    errorMessage = le_e.getMessage();
			 }
			 	 
	         nextPageURL = cs_FORM_VIEW;
	         break;
	    case 1: 	
	         nextPageURL = cs_RESULT_VIEW;
		     break;
	    case 2:
 	         nextPageURL = cs_LOGIN_VIEW;
		     break;
	    case 10: 
	    	nextPageURL = cs_ERROR_VIEW;
		    break;
	    }

        // The error text, possibly empty, is set on every forward so each view can read it.
        request.setAttribute("errorMessage", errorMessage);

	    // forward keeps all request attributes set above; the response must not have been
	    // committed before this point.
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}
}
