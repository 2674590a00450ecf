/*
 * Runs the create, edit, delete, state-change, search and list screens for Concepto records. Every
 * GET or POST goes to processRequest, which reads fldAction, performs the matching operation
 * through the notas contables session bean and chooses a numeric page code. A second switch turns
 * that code into a JSP path and loads what the page needs: the concept list goes into the session
 * for list pages, and active analysis units and authorization topics go into the request for the
 * form. Without an Integer fldCodigoUsuarioNC session attribute no action runs and the login page
 * is shown. Failures are not thrown but reach the view as the errorMessage request attribute.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.TemaAutorizacion;
import com.torleren.bbva.notascontables.dto.UnidadAnalisis;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ConceptoServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created once per servlet instance and used by every request that instance handles.
	 */
	private NotasContablesSessionAccessBean notasContablesManager=new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager=new CargaAltamiraSessionAccessBean();
	
	/**
	 * Context-relative JSP paths passed to getRequestDispatcher at the end of processRequest.
	 */
	private String cs_FORM_VIEW="/pages/ConceptoFormView.jsp";
	private String cs_LIST_VIEW="/pages/ConceptoListView.jsp";
	private String cs_LOGIN_VIEW="/pages/LoginView.jsp";
	
	/**
	 * A missing or empty parameter gives 0, and "42" gives 42. Text such as "4a" throws
	 * NumberFormatException, which the callers' catch blocks turn into an error message.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)!=null&&!request.getParameter(fieldName).equals("")?new Integer(request.getParameter(fieldName)).intValue():new Integer(0).intValue());
	}
	
	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)==null?"":request.getParameter(fieldName));
	}
	
	/**
	 * A missing parameter becomes "". Any other value goes through StringUtils.getStringNormalized
	 * before use.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)==null?"":StringUtils.getStringNormalized(request.getParameter(fieldName)));
	}
	
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return (request.getParameter(fieldName)==null?DateUtils.getSQLDate():DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName),formatDate)));
	}
	
	/**
	 * Takes the text before the first colon as a code and looks up "Concepto.<code>" in Messages,
	 * so "E01: x" uses key Concepto.E01. With no colon, substring(0,-1) throws and the raw message
	 * is returned. A null message also ends in the catch, giving null.
	 */
	private String getError(String errorMessage) {
		String codigo="";
		String mensaje="";
    	try {
    		codigo = errorMessage.substring(0,errorMessage.indexOf(":"));
    		mensaje = Messages.getString("Concepto."+codigo);
    	} catch (Exception e) {
    		mensaje = errorMessage;
    	} 
		return mensaje;
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	// -----------------------------------------------------------------------------
    // Obtener Datos del Formulario de Concepto
    // -----------------------------------------------------------------------------
	private Concepto retrieveConceptoData(HttpServletRequest request) throws ServletException, IOException {
		// Builds a Concepto from the form fields. Missing numeric fields become 0 and missing text
		// fields become "".
		Concepto row = new Concepto();
		
		row.setCodigo(getParameterInt(request,"fldCodigo"));
		row.setNombre(getParameterStringUpper(request,"fldNombre"));
		row.setCodigoUnidadAnalisis(getParameterInt(request,"fldCodigoUnidadAnalisis"));
		row.setCodigoTemaAutorizacion(getParameterInt(request,"fldCodigoTemaAutorizacion"));
		// Each of the three authorized-centre flags becomes "N" when its normalized value is
		// empty. For example, an unchecked checkbox sends nothing and is stored as N.
		row.setCentrosAutorizadosSucursales((!getParameterStringUpper(request,"fldCentrosAutorizadosSucursales").equals("")?getParameterStringUpper(request,"fldCentrosAutorizadosSucursales"):"N"));
		row.setCentrosAutorizadosAreasCentrales((!getParameterStringUpper(request,"fldCentrosAutorizadosAreas").equals("")?getParameterStringUpper(request,"fldCentrosAutorizadosAreas"):"N"));
		row.setCentrosAutorizadosCentroEspecial((!getParameterStringUpper(request,"fldCentrosAutorizadosCentros").equals("")?getParameterStringUpper(request,"fldCentrosAutorizadosCentros"):"N"));
		row.setVistoBuenoAnalisis(getParameterStringUpper(request,"fldVistoBuenoAnalisis"));
		row.setAutorizacionTercero(getParameterStringUpper(request,"fldAutorizacionTercero"));
		row.setSoportes(getParameterStringUpper(request,"fldSoportes"));
		row.setOrigenDestino(getParameterStringUpper(request,"fldOrigenDestino"));
		
		// Estado is read as sent, without the normalization used for the other text fields.
		row.setEstado(getParameterString(request,"fldEstado"));
		
		return row;
		
	}
	
	private void processRequest(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		Concepto concepto=new Concepto();
		UnidadAnalisis unidadAnalisis=new UnidadAnalisis();
		TemaAutorizacion temaAutorizacion=new TemaAutorizacion();
		String errorMessage="";
		int nextPage=0;
		String nextPageURL="";
		String action=getParameterString(request,"fldAction");
		String option=getParameterString(request,"fldOption");
		HttpSession session=request.getSession();
		
		int codigoUsuario=0;
		
		// A missing attribute (NullPointerException) or one of another type (ClassCastException)
		// lands in the catch. The 0 left there means no logged-in user.
		try {
			codigoUsuario=((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
	    } catch (Exception e) {
	    	codigoUsuario=0;
	    }

	    request.setAttribute("option",option);
	    // Keeps the list page number across requests and defaults to "1".
	    request.setAttribute("fldPage",(getParameterString(request,"fldPage").equals("")?"1":getParameterString(request,"fldPage")));
	    
	    // Page codes are 0 for reloading the list, 1 for the form, 2 for login, 3 for search
	    // results, and 10 for the list without reloading.
	    if (codigoUsuario==0) {
	    	nextPage=2;
	    } else if (action.equals("list")) {
	    	// Shows whatever conceptos list is already in the session, including a previous search
	    	// result.
	    	nextPage=10;
	    } else if (action.equals("search")) {
	    	request.setAttribute("search",getParameterStringUpper(request,"fldPalabraClave"));
	    	nextPage=3;
	    } else if (action.equals("formNew")) {
	    	request.setAttribute("concepto",new Concepto());
	    	nextPage=1;
	    } else if (action.equals("formExist")) {
	    	try {
	    		concepto=retrieveConceptoData(request);
	    		// Loads the stored record by the key in the form. If that fails, the list is shown
	    		// with the message.
	    		request.setAttribute("concepto",notasContablesManager.getConcepto(concepto));
	    		nextPage=1;
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    		nextPage=0;
	    	}
	    } else if (action.equals("add")) {
	    	try {
	    		concepto=retrieveConceptoData(request);
	    		// Set before the add so that a failure shows the form again (code 1) with the
	    		// user's input.
	    		request.setAttribute("concepto",concepto);
	    		notasContablesManager.addConcepto(concepto,codigoUsuario);
	    		nextPage=0;
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    		nextPage=1;
	    	}
	    } else if (action.equals("update")) {
	    	try {
	    		concepto=retrieveConceptoData(request);
	    		request.setAttribute("concepto",concepto);
	    		notasContablesManager.updateConcepto(concepto,codigoUsuario);
	    		nextPage=0;
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    		nextPage=1;
	    	}
	    } else if (action.equals("delete")) {
	    	try {
	    		// Delete and changeState return to the list whether or not they succeed.
	    		notasContablesManager.deleteConcepto(retrieveConceptoData(request),codigoUsuario);
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    	}
	    	nextPage=0;
	    } else if (action.equals("changeState")) {
	    	try {
	    		// Reads the stored record first, so changeEstadoConcepto gets database values
	    		// rather than the form's fields.
	    		notasContablesManager.changeEstadoConcepto(notasContablesManager.getConcepto(retrieveConceptoData(request)),codigoUsuario);
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    	}
	    	nextPage=0;
	    } else {
	    	nextPage=0;
	    }
	    
	    if (codigoUsuario==0)
	    	nextPage=2;
	    	    
		switch (nextPage) {
	    case 0:
	    	try {
	    		// Storing the list in the session lets later "list" requests (code 10) show it
	    		// without a query. Messages here are raw, not passed through getError.
	    		session.setAttribute("conceptos",notasContablesManager.getConceptos());
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	nextPageURL=cs_LIST_VIEW;
	        break;
	    case 1:
	    	// The form offers only analysis units and authorization topics whose state is "A".
	    	unidadAnalisis.setEstado("A");
	    	try {
	    		request.setAttribute("unidadesAnalisis",notasContablesManager.getUnidadesAnalisisPorEstado(unidadAnalisis));
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	
	    	temaAutorizacion.setEstado("A");
	    	try {
	    		request.setAttribute("temasAutorizacion",notasContablesManager.getTemasAutorizacionPorEstado(temaAutorizacion));
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	
	    	nextPageURL=cs_FORM_VIEW;
	        break;
	    case 2:
	    	nextPageURL=cs_LOGIN_VIEW;
	        break;
	    case 3:
	    	try {
	    		// Replaces the session list with the search result, so later "list" requests keep
	    		// showing the filtered set.
	    		session.setAttribute("conceptos",notasContablesManager.searchConcepto(getParameterStringUpper(request,"fldPalabraClave"),getParameterStringUpper(request,"fldEstadoConceptoBusqueda")));
	    	} catch (Exception e) {
	    		errorMessage=getError(e.getMessage());
	    	}
	    	nextPageURL=cs_LIST_VIEW;
	        break;
	    case 10:
	    	nextPageURL=cs_LIST_VIEW;
	        break;
	    }

	    // Always set, and "" when nothing failed. Each catch overwrites it, so the last failure's
	    // message is the one shown.
	    request.setAttribute("errorMessage",errorMessage);
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);

	}
}
