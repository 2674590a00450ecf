/*
 * Serves a list of instances, a form for one instance with its accounting note, observations and
 * annexes, and a history of the activities done on an instance. processRequest maps fldAction to a
 * page code and performs any lookup, add or delete through the session bean. A switch then loads
 * each page's data and forwards to its JSP. formExist keeps the instance in the session as
 * "instancia" and its note as "pqr". Later addObservacion, deleteObservacion and addAnexo requests
 * use that session instance to reload observations and annexes. Requests without an Integer
 * fldCodigoUsuarioNC session attribute get the login page.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.Observacion;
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

public class ConsultarNoAsignadasServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created once per servlet instance and shared by every request it handles.
	 */
	private NotasContablesSessionAccessBean notasContablesManager=new NotasContablesSessionAccessBean();
	
	private String cs_FORM_VIEW="/pages/ConsultarNoAsignadasFormView.jsp";
	private String cs_LIST_VIEW="/pages/ConsultarNoAsignadasListView.jsp";
	/**
	 * History page for one instance, filled with actividadesRealizadas by the viewDetail action.
	 */
	private String cs_DETAIL_VIEW="/pages/InstanciaHistoriaListView.jsp";
	private String cs_LOGIN_VIEW="/pages/LoginView.jsp";
	
	/**
	 * A missing or empty parameter gives 0. Non-numeric text throws NumberFormatException, which
	 * the callers' catch blocks record as errorMessage.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)!=null&&!request.getParameter(fieldName).equals("")?new Integer(request.getParameter(fieldName)).intValue():new Integer(0).intValue());
	}
	
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)==null?"":StringUtils.getStringNormalized(request.getParameter(fieldName)));
	}
	
	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)==null?"":request.getParameter(fieldName));
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return (request.getParameter(fieldName)==null?DateUtils.getSQLDate():DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName),formatDate)));
	}
	
	// -----------------------------------------------------------------------------
    // Obtener Datos del Formulario de Instancia
    // -----------------------------------------------------------------------------
	private Instancia retrieveInstanciaData(HttpServletRequest request) throws ServletException, IOException {
		// Only the key is taken from the form. The full record comes from getInstancia.
		Instancia row = new Instancia();
		
		row.setCodigo(getParameterInt(request,"fldCodigo"));
		
		return row;
		
	}

	/**
	 * The timestamp is set here from DateUtils.getTimestamp() rather than taken from the form. The
	 * user code stored on the row comes from fldCodigoUsuario, separate from the session user
	 * passed to the bean.
	 */
	private Observacion retrieveObservacionData(HttpServletRequest request) throws ServletException, IOException {
		Observacion row = new Observacion();
		
		row.setCodigo(getParameterInt(request,"fldCodigo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request,"fldCodigoInstancia"));
		row.setEstadoInstancia(getParameterStringUpper(request,"fldEstadoInstancia"));
		row.setCodigoTema(getParameterInt(request,"fldCodigoTema"));
		row.setCodigoUsuario(getParameterInt(request,"fldCodigoUsuario"));
		row.setNotas(getParameterString(request,"fldNotas"));
		
		return row;
	}

	private Anexo retrieveAnexoData(HttpServletRequest request) throws ServletException, IOException {
		Anexo row = new Anexo();
		String archivoAux="";
		
		row.setCodigo(getParameterInt(request,"fldCodigo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request,"fldCodigoInstancia"));
		row.setEstadoInstancia(getParameterStringUpper(request,"fldEstadoInstancia"));
		row.setCodigoTema(getParameterInt(request,"fldCodigoTema"));
		row.setCodigoUsuario(getParameterInt(request,"fldCodigoUsuario"));
		row.setNombre(getParameterString(request,"fldNombre"));
		archivoAux=getParameterString(request,"fldAnexoArchivo");
		// Keeps only the text after the last backslash, so "C:\docs\nota.pdf" gives "nota.pdf".
		// With no backslash, lastIndexOf returns -1 and the whole name is kept. The result is
		// passed with 100 to StringUtils.getString.
		row.setArchivo(StringUtils.getString(archivoAux.substring(archivoAux.lastIndexOf("\\")+1),100));
		
		return row;
	}

	private ActividadRealizada retrieveActividadRealizadaData(HttpServletRequest request) throws ServletException, IOException {
		ActividadRealizada row = new ActividadRealizada();

		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request,"fldCodigoInstancia"));
		// The user comes from fldCodigoUsuarioActual, not from the session.
		row.setCodigoUsuario(getParameterInt(request,"fldCodigoUsuarioActual"));
		row.setEstado(getParameterStringUpper(request,"fldEstado"));
		
		return row;
	}
	
	private void processRequest(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		Instancia instanciaRow=new Instancia();
		NotaContable rowNotaContable=new NotaContable();
		Observacion observacionRow=new Observacion();
		Anexo anexoRow=new Anexo();
		ActividadRealizada actividadRealizadaRow=new ActividadRealizada();
		String errorMessage="";
		int nextPage=0;
		String nextPageURL="";
		String action=getParameterString(request,"fldAction");
		String option=getParameterString(request,"fldOption");
		HttpSession session=request.getSession();
		
		int codigoUsuario=0;
		
		try {
			codigoUsuario=((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
	    } catch (Exception e) {
	    	codigoUsuario=0;
	    }
	    
	    request.setAttribute("option",option);
	    // Every action starts back on page "1" except list, which keeps the requested page.
	    request.setAttribute("fldPage","1");

	    // Page codes are 0 for the instance list, 1 for the instance form, 2 for the history and 3
	    // for login.
	    if (codigoUsuario==0) {
	    	nextPage=3;
	    } else if (action.equals("list")) {
	    	request.setAttribute("fldPage",getParameterString(request,"fldPage").equals("")?"1":getParameterString(request,"fldPage"));
	    	nextPage=0;
	    } else if (action.equals("formExist")) {
    		try {
    			// The instance is stored before the note lookup, so a failing note lookup still
    			// leaves it in the session. If getInstancia itself fails, any instancia from an
    			// earlier request stays and the form shows that one's data.
    			instanciaRow=notasContablesManager.getInstancia(retrieveInstanciaData(request));
    			session.setAttribute("instancia",instanciaRow);
    			// The note is fetched by the instance's codigoNotaContable.
    			rowNotaContable.setCodigo(instanciaRow.getCodigoNotaContable());
        		session.setAttribute("pqr",notasContablesManager.getNotaContable(rowNotaContable));
    		} catch (Exception e) {
        		errorMessage=e.getMessage();
        	}	    	
    		nextPage=1;
	    } else if (action.equals("viewDetail")) {
	    	try {
	    		instanciaRow=retrieveInstanciaData(request);
	    		// The history is looked up by the instance code from fldCodigo.
	    		actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
	    		request.setAttribute("actividadesRealizadas",notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	nextPage=2;
	    } else if (action.equals("addObservacion")) {
	    	try {
	    		// Returns to the form (code 1) so the observation and annex lists are reloaded
	    		// from the session instance.
	    		notasContablesManager.addObservacion(retrieveObservacionData(request),codigoUsuario);
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	nextPage=1;
	    } else if (action.equals("deleteObservacion")) {
	    	try {
	    		notasContablesManager.deleteObservacion(retrieveObservacionData(request),codigoUsuario);
	    	} catch (Exception e) {
	    		errorMessage=e.getMessage();
	    	}
	    	nextPage=1;
	    } else if (action.equals("addAnexo")) {
    		try {
    			notasContablesManager.addAnexo(retrieveAnexoData(request),codigoUsuario);
    		} catch (Exception e) {
    			errorMessage=e.getMessage();
    		}
	    	nextPage=1;
	    } else if (action.equals("add")) {
    		try {
    			actividadRealizadaRow=retrieveActividadRealizadaData(request);
    		} catch (Exception e) {
    			errorMessage=e.getMessage();
    		}
	    	nextPage=0;
	    } else {
	    	nextPage=0;
	    }
	    
	    if (codigoUsuario==0)
	    	nextPage=3;
	    	    
	    switch (nextPage) {
	    case 0:
	    	// Reached from list, add or any unknown action. instanciaRow is then a fresh
	    	// Instancia, so the query runs with current-user code 0.
	    	instanciaRow.setCodigoUsuarioActual(0);
	    	try {
		    	request.setAttribute("instancias",notasContablesManager.getInstanciasPorUsuario(instanciaRow));
		    } catch (Exception e) {
		    	errorMessage=e.getMessage();
		    }
	    	nextPageURL=cs_LIST_VIEW;
	        break;
	    case 1:
	    	// Without this, the casts below would throw on a session that never ran formExist. In
	    	// that case the default codes of this request's instanciaRow are used.
	    	if (session.getAttribute("instancia")==null) session.setAttribute("instancia",instanciaRow);
	    	observacionRow.setCodigoInstancia(((Instancia)session.getAttribute("instancia")).getCodigo());
    		try {
    			// Observations and annexes are both fetched by the session instance's code. Either
    			// failure overwrites errorMessage.
    			request.setAttribute("observaciones",notasContablesManager.getObservacionesPorTema(observacionRow));
    		} catch (Exception e) {
    			errorMessage=e.getMessage();
    		}
    		
    		anexoRow.setCodigoInstancia(((Instancia)session.getAttribute("instancia")).getCodigo());
    		try {
    			request.setAttribute("anexos",notasContablesManager.getAnexosPorTema(anexoRow));
    		} catch (Exception e) {
    			errorMessage=e.getMessage();
    		}
	    	nextPageURL=cs_FORM_VIEW;
	        break;
	    case 2:
	    	nextPageURL=cs_DETAIL_VIEW;
	    	break;
	    case 3:
	    	nextPageURL=cs_LOGIN_VIEW;
	    	break;
	    }

	    // Holds raw exception messages, or "" when nothing failed.
	    request.setAttribute("errorMessage",errorMessage);
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);

	}
	
}
