package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.MontoMaximo;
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

/**
 * Modela el servlet para la seccion de montos maximos.
 * 
 */
public class MontoMaximoServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
       
	// Ejb para la pantalla de Montos Maximos.
    private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
    
	// Redireccion a las paginas de cada opcion del modulo de Montos Maximos.
    private String cs_FORM_VIEW = "/pages/MontoMaximoFormView.jsp";
    private String cs_LIST_VIEW = "/pages/MontoMaximoListView.jsp";
    private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";
    
    /**
     * Obtiene un valor de tipo entero de un atributo solicitado del request.
     * @param request
     * @param fieldName
     * @return valor del atributo.
     */
    private int getParameterInt(HttpServletRequest request, String fieldName){
    	// A missing or empty parameter gives 0. Non-numeric text throws NumberFormatException,
    	// which every caller of retrieveMontoMaximoData catches.
    	return (request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals("") ? new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue());
    }
    
    /**
     * Obtiene un valor de tipo cadena de un atributo solicitado del request.
     * @param request
     * @param fieldName
     * @return valor del atributo.
     */
    private String getParameterString(HttpServletRequest request, String fieldName){
    	return (request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName));
    }
    
    /**
	 * Obtiene un valor de tipo cadena en mayusculas de un atributo solicitado del request.
	 * @param request
	 * @param fieldName
	 * @return valor del atributo.
	 */
    private String getParameterStringUpper(HttpServletRequest request, String fieldName){
    	return (request.getParameter(fieldName) == null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName)));
    }
    
    /**
     * Obtiene un valor de tipo fecha de un atributo solicitado del request.
     * @param request
     * @param fieldName
     * @return valor del atributo.
     */
    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate){
    	return (request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate)));
    }
    
    /**
     * Peticion HTTP de tipo GET.
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	processRequest(request, response);
    }

    /**
     * Peticion HTTP de tipo POST.
     * @param HttpServletRequest request
     * @param HttpServletResponse response
     * @throws ServletException
     * @throws IOException
     */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
	
	/**
	 * Obtiene el error generado por la capa de persistencia.
	 * @param errorMessage
	 * @return mensaje de error.
	 */
	private String getError(String errorMessage){
		String codigo = "";
		String mensaje = "";
		
		try{
			// The error code is the text before the first ':'. For example, "E01: duplicado" is
			// looked up as "MontoMaximo.E01". With no ':' in the message, substring throws, and
			// the raw message is shown instead, as it is when the lookup throws. A null message
			// also ends in the catch and returns null.
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("MontoMaximo." + codigo);
		}catch(Exception e){
			mensaje = errorMessage;
		}
		
		return mensaje;
	}
    
	/**
	 * Obtiene los datos de la entidad.
	 * @param request
	 * @return una instancia de la entidad con sus datos.
	 * @throws ServletException
	 * @throws IOException
	 */
    private MontoMaximo retrieveMontoMaximoData(HttpServletRequest request) throws ServletException, IOException {
		MontoMaximo row = new MontoMaximo();
		
		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setNombre(getParameterStringUpper(request, "fldNombre"));
		row.setDivisa(getParameterStringUpper(request, "fldDivisa"));
		
		try{
			// An empty or missing field fails to parse and is stored as 0.00. Only non-empty text
			// that is not a number aborts with a ServletException.
			row.setMontoMaximo(new Double(getParameterString(request, "fldMontoMaximo")));
		}catch(Exception e){
			if(!getParameterString(request, "fldMontoMaximo").equals(""))
				throw new ServletException("El monto máximo no es un número válido");
			row.setMontoMaximo(0.00);
		}
		
		try{
			row.setMontoMaximoAlerta(new Double(getParameterString(request, "fldMontoMaximoAlerta")));
		}catch(Exception e){
			if(!getParameterString(request, "fldMontoMaximoAlerta").equals(""))
				throw new ServletException("El monto máximo de alerta no es un número válido");
			row.setMontoMaximoAlerta(0.00);
		}
		
		row.setEstado(getParameterString(request, "fldEstado"));
		
		return row;
	}

	/**
	 * Procesa las peticiones de tipo GET y POST.
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Instanciando variables.
		MontoMaximo montoMaximo = new MontoMaximo();
		String errorMessage = "";
		int nextPage = 0;
		String nextPageURL = "";
		
		/**
		 * Modos de operacion: 
		 * 
		 * 0: Pagina para mostrar el listado de registros.
		 */
		final int cl_LIST = 0;
		
		/**
		 * Modos de operacion: 
		 * 
		 * 1: Se muestra el formulario con los datos solicitados.
		 */
		final int cl_FORM = 1;
		
		/**
		 * Modos de operacion: 
		 * 
		 * 2: Se envia a la pagina principal del sistema (login).
		 */
		final int cl_LOGIN = 2;
		
		/**
		 * Modos de operacion: 
		 * 
		 * 3: Se envian los registros solicitados en la busqueda.
		 */
		final int cl_SEARCH_LIST = 3;

		// Obteniendo datos del request.
		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		
		HttpSession session = request.getSession();
		
		int codigoUsuario = 0;
		
		try{
			// A missing attribute or a non-Integer value throws here and leaves the user id at 0,
			// which is treated as not logged in.
			codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
		}catch(Exception e){
			codigoUsuario = 0;
		}
		
		// Setting request attributes.
		request.setAttribute("option", option);
		// When no page is given, the list starts at page 1.
		request.setAttribute("fldPage", (!getParameterString(request, "fldPage").equals("") ? getParameterString(request, "fldPage") : "1"));
		
		// Procesando la accion solicitada.
		if(codigoUsuario == 0){
			nextPage = cl_LOGIN;
		}else if(action.equals("list")){
			nextPage = cl_LIST;
		}else if(action.equals("search")){
			// The keyword is set normalized so the list view can show it again. The search below
			// reads the same parameter.
			request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
			nextPage = cl_SEARCH_LIST;
		}else if(action.equals("formNew")){
			request.setAttribute("montoMaximo", new MontoMaximo());
			nextPage = cl_FORM;
		}else if(action.equals("formExist")){
			try{
				montoMaximo = retrieveMontoMaximoData(request);
				// The lookup uses only the fields posted from the list. Any failure falls back to
				// the list with the translated error.
				request.setAttribute("montoMaximo", notasContablesManager.getMontoMaximo(montoMaximo));
				nextPage = cl_FORM;
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
				nextPage = cl_LIST;
			}
		}else if(action.equals("add")){
			try{
				montoMaximo = retrieveMontoMaximoData(request);
				// The entity is set before the add call, so on failure the form is shown again
				// with the values the user entered.
				request.setAttribute("montoMaximo", montoMaximo);
				notasContablesManager.addMontoMaximo(montoMaximo, codigoUsuario);
				nextPage = cl_LIST;
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
				nextPage = cl_FORM;
			}
		}else if(action.equals("update")){
			try{
				montoMaximo = retrieveMontoMaximoData(request);
				// Same as in add: a failed update shows the form again with the submitted values.
				request.setAttribute("montoMaximo", montoMaximo);
				notasContablesManager.updateMontoMaximo(montoMaximo, codigoUsuario);
				nextPage = cl_LIST;
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
				nextPage = cl_FORM;
			}
		}else if(action.equals("delete")){
			try{
				montoMaximo = retrieveMontoMaximoData(request);
				notasContablesManager.deleteMontoMaximo(montoMaximo, codigoUsuario);
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
			}
			// Delete goes to the list whether it succeeded or failed. The error, if any, is
			// carried in errorMessage.
			nextPage = cl_LIST;
		}else if(action.equals("changeState")){
			try{
				montoMaximo = retrieveMontoMaximoData(request);
				// The stored record is reloaded, so the state change is applied to what the
				// persistence layer returns, not to the submitted fields.
				montoMaximo = notasContablesManager.getMontoMaximo(montoMaximo);
				notasContablesManager.changeEstadoMontoMaximo(montoMaximo, codigoUsuario);
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
			}
			nextPage = cl_LIST;
		}else{
			// An empty or unknown action shows the list.
			nextPage = cl_LIST;
		}
		
		// Overrides any page chosen above, so a request without a user id in the session always
		// ends on the login view.
		if(codigoUsuario == 0)
			nextPage = cl_LOGIN;
		
		// Especificando la pagina a donde se reedireccionara.
		switch (nextPage){
		case cl_LIST:
			try{
				request.setAttribute("montosMaximos", notasContablesManager.getMontoMaximos());
			}catch(Exception e){
				// Errors while loading the list are shown as raw exception text, not through
				// getError.
				errorMessage = e.getMessage();
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		case cl_FORM:
			nextPageURL = cs_FORM_VIEW;
			break;
		case cl_LOGIN:
			nextPageURL = cs_LOGIN_VIEW;
			break;
		case cl_SEARCH_LIST:
			try{
				request.setAttribute("montosMaximos", notasContablesManager.searchMontoMaximo(getParameterStringUpper(request, "fldPalabraClave")));
			}catch(Exception e){
				errorMessage = getError(e.getMessage());
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		default:
			break;
		}
		
		// Setting request attributes.
		request.setAttribute("errorMessage", errorMessage);
		
		// Redireccionando.
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}

}
