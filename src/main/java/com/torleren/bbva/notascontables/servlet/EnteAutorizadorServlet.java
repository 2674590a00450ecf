/*
 * Handles listing, searching, creating, editing, deleting and state changes for authorizing
 * entities, with GET and POST both going through processRequest. processRequest first maps the
 * fldAction parameter to a manager call and a numeric page code. A second switch then loads the
 * data that page needs and forwards to the list, form or login view. A session without a user code
 * goes to login and makes no manager call. Manager errors become display text through getError and
 * reach the view as the errorMessage attribute.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.EnteAutorizador;
import com.torleren.bbva.notascontables.dto.UnidadAnalisis;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;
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

public class EnteAutorizadorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Both managers are instance fields, so one pair serves every request the container routes to
	 * this servlet instance.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	private String cs_FORM_VIEW   = "/pages/EnteAutorizadorFormView.jsp";
	private String cs_LIST_VIEW   = "/pages/EnteAutorizadorListView.jsp";
	private String cs_LOGIN_VIEW  = "/pages/LoginView.jsp";
	/**
	 * Role code passed to getUsuariosModuloPorAreaYRolYEstado when page code 2 loads the users of
	 * a branch.
	 */
	private int cs_CODIGO_AUTORIZADOR = 5; 
       
    public EnteAutorizadorServlet() {
		super();
	}
    
	/**
	 * A missing or empty parameter gives 0. Non-numeric text throws NumberFormatException, which
	 * reaches the catch blocks in processRequest because retrieveEnteAutorizadorData is always
	 * called inside a try.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return 	request.getParameter(fieldName) != null &&
				!request.getParameter(fieldName).equals("") 
				? new Integer(request.getParameter(fieldName)).intValue() : 
					new Integer(0).intValue();
	}
	
	private String getParameterString(HttpServletRequest request, String fieldName) {
		return 	request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName);
	}

	/**
	 * A missing parameter gives an empty string. Any other value is passed through
	 * StringUtils.getStringNormalized.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return 	request.getParameter(fieldName) == null ? "" :
				StringUtils.getStringNormalized(request.getParameter(fieldName));
	}
	
	/**
	 * A missing parameter falls back to the no-argument DateUtils.getSQLDate() result instead of
	 * parsing.
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return  request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : 
				DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}
	
	/**
	 * Expects messages shaped like "CODE:text" and looks up "EnteAutorizador.CODE" in Messages;
	 * for "E01:dup" the key is "EnteAutorizador.E01". With no colon, indexOf gives -1 and
	 * substring throws, so the raw message is returned. A failed lookup also returns the raw
	 * message.
	 */
	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";
		try {
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("EnteAutorizador." + codigo);
		}
		catch (Exception le_e) {
			mensaje = errorMessage;
		}
		return mensaje;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		processRequest(request, response);
	} 
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		processRequest(request, response);
	}
	
	private EnteAutorizador retrieveEnteAutorizadorData(HttpServletRequest request)
										throws ServletException, IOException {
		//Creando la instancia del VO
		EnteAutorizador row = new EnteAutorizador();

	  	//Obteniendo los valores del objeto VO
		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoSucursal(getParameterStringUpper(request, "fldCodigoSucursal"));
		row.setCodigoUsuarioModulo(getParameterInt(request, "fldCodigoUsuarioModulo"));
		row.setEstado(getParameterString(request, "fldEstado"));
		
		return row;
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		//Inicializando variables
		EnteAutorizador enteAutorizador = new EnteAutorizador();
		UsuarioModulo usuarioModulo = new UsuarioModulo();
		UnidadAnalisis unidadAnalisis = new UnidadAnalisis();
		String errorMessage = "";
		int nextPage = 0;
		String nextPageURL = "";
		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		try {
			// If the attribute is absent, unboxing null throws, and a non-Integer value throws
			// ClassCastException. Both are caught and leave 0, which the code treats as not logged
			// in.
			codigoUsuario = (Integer)(session.getAttribute("fldCodigoUsuarioNC"));
		}
		catch (Exception le_e) {
			codigoUsuario = 0;
		}
		
		//Cargar los parametros generales
    	request.setAttribute("option", option);
    	// The page number defaults to "1" when fldPage is absent or empty.
    	request.setAttribute("fldPage", getParameterString(request, "fldPage").equals("") ? 
    							"1" : getParameterString(request, "fldPage"));
		
		//Realizar la logica y navegacion segun opcion del Usuario
		if (codigoUsuario == 0) {
			nextPage = 3;
		}
		else if (action.equals("list")) {
			nextPage = 0;
		}
		else if (action.equals("search")) {
			request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
			nextPage = 4;
		}
		else if (action.equals("formNew")) {
			request.setAttribute("enteAutorizador", new EnteAutorizador());
			nextPage = 1;
		}
		else if (action.equals("formExist")) {
			try {
				enteAutorizador = retrieveEnteAutorizadorData(request);
				request.setAttribute("enteAutorizador",
						notasContablesManager.getEnteAutorizador(enteAutorizador));
				nextPage = 1;
			}
			catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 0;
			}
		}
		else if (action.equals("changeSucursal")) {
			// Rebuilds the entity from the submitted form without saving it, so page code 2 can
			// reload the form with users for the newly chosen branch.
			try {
				enteAutorizador = retrieveEnteAutorizadorData(request);
				request.setAttribute("enteAutorizador", enteAutorizador);
				nextPage = 2;
			}
			catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 1;
			}
		}
		else if (action.equals("add")) {
    		try {
    			enteAutorizador = retrieveEnteAutorizadorData(request);
        		// The attribute is set before the add call, so a failed add (page code 1)
        		// redisplays the values the user entered.
        		request.setAttribute("enteAutorizador", enteAutorizador);
        		notasContablesManager.addEnteAutorizador(enteAutorizador, codigoUsuario);
				nextPage = 0;
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    			nextPage = 1;
    		}
    	}
    	else if (action.equals("update")) {
    		try {
    			enteAutorizador = retrieveEnteAutorizadorData(request);
        		request.setAttribute("enteAutorizador", enteAutorizador);
        		notasContablesManager.updateEnteAutorizador(enteAutorizador, codigoUsuario);
				nextPage = 0;
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    			nextPage = 1;
    		}
    	}
    	else if (action.equals("delete")) {
    		try {
				// The list is shown whether or not the delete succeeded; a failure only fills
				// errorMessage.
				notasContablesManager.deleteEnteAutorizador(retrieveEnteAutorizadorData(request), codigoUsuario);
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    		}
    		nextPage = 0;          	  
    	}
    	else if (action.equals("changeState")) {
    		try {
    			// Loads the stored entity first and passes that record, not the raw form values,
    			// to the state change.
    			notasContablesManager.changeEstadoEnteAutorizador(notasContablesManager.
    					getEnteAutorizador(retrieveEnteAutorizadorData(request)), codigoUsuario);
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    		}
    		nextPage = 0;          	  
    	}
    	else nextPage = 0; 
		
		if (codigoUsuario == 0) nextPage = 3;
		
		// Page codes: 0 list, 1 form, 2 form with branch users, 3 login, 4 search results.
		switch (nextPage) {
			case 0:
		    	try {
		    		request.setAttribute("entesAutorizadores", notasContablesManager.getEntesAutorizadores());
				}
				catch (Exception le_e) {
					// Errors here are shown raw, not through getError, and replace any message set
					// by the action branch.
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_LIST_VIEW;
				break;
			case 1:
		    	try {
		    		// Branches are stored in the session, not the request. Case 2 does not reload
		    		// them, so after changeSucursal the session keeps whatever list an earlier
		    		// form request stored.
		    		session.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
				}
				catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_FORM_VIEW;
				break;
			case 2:
				try {
		    		request.setAttribute("usuariosModulo", notasContablesManager.
		    				getUsuariosModuloPorAreaYRolYEstado(enteAutorizador.getCodigoSucursal(), cs_CODIGO_AUTORIZADOR, "A"));
				}
				catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_FORM_VIEW;
				break;
			case 3:
				nextPageURL = cs_LOGIN_VIEW;
				break;
			case 4:
		    	try {
		    		request.setAttribute("entesAutorizadores", notasContablesManager.
		    				searchEnteAutorizador(getParameterStringUpper(request, "fldPalabraClave")));
				}
				catch (Exception le_e) {
					// Unlike the list load in case 0, search errors go through getError.
					errorMessage = getError(le_e.getMessage());
				}
				nextPageURL = cs_LIST_VIEW;
				break;
			default:
				break;
		}
		
		//Cargar el error general
    	request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}

}
