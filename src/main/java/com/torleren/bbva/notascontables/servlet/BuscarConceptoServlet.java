package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BuscarConceptoServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	// Access Bean de la sesión del BackEnd.
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	
	// Lista de Vistas.
	private String cs_LIST_VIEW   = "/pages/ConceptoSearchView.jsp";

    public BuscarConceptoServlet() {
        super();
    }

	// =============================================================================================================
	// Funciones de la cadena de control.
	// =============================================================================================================
    // Obtener el valor de un parametro desplegado en formato <int>.
	private int getParameterInt(HttpServletRequest request, String fieldName) {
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
        return (request.getParameter(fieldName) == null) ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
    }
    
    // Obtener la descripción de un error desde el archivo de mensajes.
    private String getError(String errorMessage) {
		String codigo  = "";
		String mensaje = "";
        try {
        	codigo  = errorMessage.substring(0, errorMessage.indexOf(":"));
        	mensaje = Messages.getString("Concepto." + codigo);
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
        String     errorMessage;
        int        nextPage;
        String     nextPageURL;
        // Para Concepto.
        errorMessage = "";
        nextPage = 0;
        nextPageURL = "";
        // Determinar cual sera la siguiente vista.
        switch (nextPage) {
			case 0:
				// Obtener Conceptos.
			    request.setAttribute("campoDestinoCodigo", getParameterString(request, "fldDestinoCodigo"));
				request.setAttribute("campoDestinoNombre", getParameterString(request, "fldDestinoNombre"));
				try {
				    request.setAttribute("conceptos", notasContablesManager.searchConceptoParaNotaContable(getParameterStringUpper(request, "fldPalabraClave"), getParameterStringUpper(request, "fldTipoArea"), getParameterStringUpper(request, "fldCodigoArea")));
				}
			    catch(Exception le_e) {
			        errorMessage = getError(le_e.getMessage());
			    }
				nextPageURL = cs_LIST_VIEW;
				break;
        }
    	// Desplegar la página.
	    request.setAttribute("errorMessage", errorMessage);
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}
	
}
