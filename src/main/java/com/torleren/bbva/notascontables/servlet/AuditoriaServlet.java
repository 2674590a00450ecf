/*
 * Serves audit-record requests over GET and POST: it reads fldAction, checks that the session
 * holds a nonzero user code, gets audit data from the back-end access bean and forwards to a list,
 * detail or login JSP. processRequest maps the action to a numeric case, which a missing user
 * overrides with the login case. Lists are stored in the session attribute "auditorias" and a
 * detail in request attributes. errorMessage is set on the request before every forward, so a
 * "list" action shows whatever an earlier load or search left in the session.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.Auditoria;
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

public class AuditoriaServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	// Access Bean de la sesión del BackEnd.
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	
	// Lista de Vistas.
	private String cs_DETAIL_VIEW = "/pages/AuditoriaDetailView.jsp";
	private String cs_LIST_VIEW   = "/pages/AuditoriaListView.jsp";
	private String cs_LOGIN_VIEW  = "/pages/LoginView.jsp";   

    public AuditoriaServlet() {
        super();
    }

	// =============================================================================================================
	// Funciones de la cadena de control.
	// =============================================================================================================
    // Obtener el valor de un parametro desplegado en formato <int>.
	private int getParameterInt(HttpServletRequest request, String fieldName) {
	    // A missing or empty parameter yields 0, and "12" yields 12; non-numeric text throws
	    // NumberFormatException to the caller, where case 2 catches it.
	    return (request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals("")) ? new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue();
    }

    // Obtener el valor de un parametro desplegado en formato <String>.
    private String getParameterString(HttpServletRequest request, String fieldName) {
        return (request.getParameter(fieldName) == null) ? "" : request.getParameter(fieldName);
    }

    // Obtener el valor de un parametro desplegado y normalizado a mayusculas en formato <String>.
    private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
        return (request.getParameter(fieldName) == null) ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
    }

    // Obtener el valor de un parametro desplegado en el formato especificado y transformado a <java.sql.Date>.
    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
        // A missing parameter falls back to DateUtils.getSQLDate() with no argument instead of
        // returning null.
        return (request.getParameter(fieldName) == null) ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
    }
    
    // Obtener la descripción de un error desde el archivo de mensajes.
    private String getError(String errorMessage) {
		String codigo  = "";
		String mensaje = "";
        try {
        	// Expects messages shaped "CODE: text", so "E01: no existe" looks up key
        	// "Auditoria.E01"; with no colon, indexOf gives -1 and substring throws, so the catch
        	// returns the raw message.
        	codigo  = errorMessage.substring(0, errorMessage.indexOf(":"));
        	mensaje = Messages.getString("Auditoria." + codigo);
        }
        catch(Exception le_e) {
        	mensaje = errorMessage;
        }
        return mensaje;
    }    
	// =============================================================================================================
    
    /**
     * Procesar los requerimientos HTTP mediante el método <i>GET</i>.
     */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
	}

    /**
     * Procesar los requerimientos HTTP mediante el método <i>POST</i>.
     */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
	}
	
	// ============
	// Controlador 
	// ============
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Definiciones locales.
        Auditoria  registroAuditoria;
        String     errorMessage;
        int        nextPage;
        String     nextPageURL;
        String     action;
        String     option;
	    // Para Auditoria.
	    registroAuditoria = new Auditoria();
        errorMessage = "";
        nextPage = 0;
        nextPageURL = "";
        action = getParameterString(request, "fldAction");
        option = getParameterString(request, "fldOption");
        // Para Usuarios / Sessión/.
        HttpSession session = request.getSession();
        int codigoUsuario = 0;
        try {
            // A missing attribute unboxes null and throws NullPointerException, and a non-Integer
            // throws ClassCastException; either leaves 0, which sends the user to login.
            codigoUsuario = (Integer)session.getAttribute("fldCodigoUsuarioNC"); 
        }
        catch (Exception le_e) {
            codigoUsuario = 0;
        }
        // Determinar cual sera la siguiente vista.
		request.setAttribute("option", option);
		// Defaults the page to "1" so the list view always gets a page value.
		request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("")) ? "1" : getParameterString(request, "fldPage"));
		// An empty or unknown action falls to case 0, which reloads the full list.
		if (action.equals("list"))
			nextPage = 10;
		else if (action.equals("search"))
			nextPage = 1;
		else if (action.equals("detail"))
			nextPage = 2;
		else
		    nextPage = 0;
        // Runs after the action mapping so that a missing user overrides any action.
        if (codigoUsuario == 0) {
        	nextPage = 3;
        }
        // Procesar y desplegar.
		switch (nextPage) {
			case 0:
				// Obtener Auditorias.
				try {
				    session.setAttribute("auditorias", notasContablesManager.getRegistrosAuditoria());
				}
			    catch(Exception le_e) {
			        // Unlike cases 1 and 2, the raw exception message is shown without the
			        // getError lookup.
			        errorMessage = le_e.getMessage();
			    }
				nextPageURL = cs_LIST_VIEW;
				break;
				
			case 1:
				// Obtener Auditorias.
				try {
				    // The keyword is normalized through StringUtils before the search, and a
				    // missing keyword is sent as "".
				    session.setAttribute("auditorias", notasContablesManager.searchRegistrosAuditoria(getParameterStringUpper(request, "fldPalabraClave")));
				}
			    catch(Exception le_e) {
			        errorMessage = getError(le_e.getMessage());
			    }
				nextPageURL = cs_LIST_VIEW;
				break;
				
			case 2:
				// Obtener una Auditoria.
				try {
				    // Each lookup parses fldCodigoAuditoria on its own; if the first call throws,
				    // the detail lines are never fetched.
				    request.setAttribute("auditoria", notasContablesManager.getRegistroAuditoria(getParameterInt(request, "fldCodigoAuditoria")));
					request.setAttribute("detalleAuditoria", notasContablesManager.getDetalleAuditoriaPorCodigoAuditoria(getParameterInt(request, "fldCodigoAuditoria")));
				}
			    catch(Exception le_e) {
			        errorMessage = getError(le_e.getMessage());
			    }
			    nextPageURL = cs_DETAIL_VIEW;
				break;
				
			case 3:
				nextPageURL = cs_LOGIN_VIEW;
				break;
				
			// Loads nothing and relies on "auditorias" that an earlier case 0 or 1 stored in the
			// session.
			case 10:
				nextPageURL = cs_LIST_VIEW;
				break;
		}
	    request.setAttribute("errorMessage", errorMessage);
	    // Every case from 0 to 3 and case 10 assigns a view, and the mapping above produces only
	    // these values, so the forward never gets the empty initial URL.
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}
	
}
