/*
 * Handles creating, viewing, updating, deleting, listing and keyword searching of CuentaCOD
 * records from one request handler, with the fldAction parameter choosing the branch. GET and POST
 * both go to processRequest. It reads the user code from the session and runs the chosen action
 * through the notas contables session bean, recording the outcome as a page number. Add and update
 * first check the account number against the PUC record returned by the Altamira session bean. The
 * page number then selects the JSP that receives the forward, with any error text in the
 * errorMessage request attribute.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.dto.CuentaCOD;
import com.torleren.bbva.notascontables.dto.Tema;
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

public class CuentaCODServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Both session access beans are created once per servlet instance, so every request served by
	 * this instance uses the same two objects.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	private String cs_FORM_VIEW  = "/pages/CuentaCODFormView.jsp";
	private String cs_LIST_VIEW   = "/pages/CuentaCODListView.jsp";
	private String cs_LOGIN_VIEW   = "/pages/LoginView.jsp";
       
    public CuentaCODServlet() {
		super();
	}
    
	/**
	 * A missing or empty parameter yields 0. Any other text is parsed as a decimal integer, so a
	 * value such as "12a" raises NumberFormatException to the caller.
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
	 * A missing parameter becomes an empty string. A present one, even an empty one, is passed
	 * through StringUtils.getStringNormalized.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return 	request.getParameter(fieldName) == null ? "" :
				StringUtils.getStringNormalized(request.getParameter(fieldName));
	}
	
	/**
	 * A missing parameter gives the current date from DateUtils.getSQLDate(). Otherwise the text
	 * is parsed with the given format.
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return  request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : 
				DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}
	
	/**
	 * Takes the text before the first colon as a code and returns the message for key
	 * "CuentaCOD.<code>", so "E01: x" looks up "CuentaCOD.E01". With no colon, indexOf gives -1
	 * and substring throws, so the raw message is returned. A null message also ends in the catch
	 * and returns null.
	 */
	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";
		try {
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("CuentaCOD." + codigo);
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
	
	/**
	 * Only fldCodigo and fldCuentaContable are read. A missing code becomes 0, and the account
	 * text is normalized.
	 */
	private CuentaCOD retrieveCuentaCODData(HttpServletRequest request)
										throws ServletException, IOException {
		//Creando la instancia del VO
		CuentaCOD row = new CuentaCOD();

	  	//Obteniendo los valores del objeto VO
		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCuentaContable(getParameterStringUpper(request, "fldCuentaContable"));
		
		return row;
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		//Inicializando variables
		CuentaCOD cuentaCOD = new CuentaCOD();
		PUC puc = new PUC();
		Tema tema = new Tema();
		String errorMessage = "";
		int nextPage = 0;
		String nextPageURL = "";
		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		try {
			// A missing attribute unboxes null and a non-Integer fails the cast. Either exception
			// leaves the user code at 0, which routes the request to the login view.
			codigoUsuario = (Integer)(session.getAttribute("fldCodigoUsuarioNC"));
		}
		catch (Exception le_e) {
			codigoUsuario = 0;
		}
		
		//Cargar los parametros generales
    	request.setAttribute("option", option);
    	// The list page defaults to "1" when fldPage is absent or empty.
    	request.setAttribute("fldPage", getParameterString(request, "fldPage").equals("") ? 
    							"1" : getParameterString(request, "fldPage"));
		
		//Realizar la logica y navegacion segun opcion del Usuario
		if (codigoUsuario == 0) {
			nextPage = 2;
		}
		else if (action.equals("list")) {
			nextPage = 0;
		}
		else if (action.equals("search")) {
			nextPage = 3;
		}
		else if (action.equals("formNew")) {
			request.setAttribute("cuentaCOD", new CuentaCOD());
			nextPage = 1;
		}
		else if (action.equals("formExist")) {
			try {
				cuentaCOD = retrieveCuentaCODData(request);
				request.setAttribute("cuentaCOD", notasContablesManager.getCuentaCOD(cuentaCOD));
				nextPage = 1;
			}
			catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 0;
			}
		}
		else if (action.equals("add")) {
    		try {
    			cuentaCOD = retrieveCuentaCODData(request);
        		request.setAttribute("cuentaCOD", cuentaCOD);
        		puc.setNumeroCuenta(cuentaCOD.getCuentaContable());
        		puc = cargaAltamiraManager.getPUC(puc);
        		// An empty PUC description counts as an invalid account. Only currency types "1"
        		// and "2" are allowed to be saved.
        		if (!puc.getDescripcion().equals("")) {
        			if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {
        				notasContablesManager.addCuentaCOD(cuentaCOD, codigoUsuario);
        				nextPage = 0;
        			}
        			else {
        				errorMessage = "La cuenta contable debe ser Divisa o Multidivisa";
        				nextPage = 1;
        			}
        		}
        		else {
        			errorMessage = "La cuenta contable no es una cuenta v\u00e1lida";
        			nextPage = 1;
        		}
		    }
    		catch (Exception le_e) {
    			// Any failure returns to the form. The cuentaCOD attribute holds the submitted
    			// values only if fldCodigo parsed before the failure.
    			errorMessage = getError(le_e.getMessage());
    			nextPage = 1;
    		}
    	}
    	else if (action.equals("update")) {
    		try {
    			cuentaCOD = retrieveCuentaCODData(request);
        		request.setAttribute("cuentaCOD", cuentaCOD);
        		puc.setNumeroCuenta(cuentaCOD.getCuentaContable());
        		puc = cargaAltamiraManager.getPUC(puc);
        		if (!puc.getDescripcion().equals("")) {
        			if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {
					notasContablesManager.updateCuentaCOD(cuentaCOD, codigoUsuario);
					nextPage = 0;
        			}
        			else {
        				errorMessage = "La cuenta contable debe ser Divisa o Multidivisa";
        				nextPage = 1;
        			}
        		}
        		else {
        			errorMessage = "La cuenta contable no es una cuenta v\u00e1lida";
        			nextPage = 1;
        		}
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    			nextPage = 1;
    		}
    	}
    	else if (action.equals("delete")) {
    		cuentaCOD = retrieveCuentaCODData(request);
    		try {
    			// The stored record is fetched so that the usage check works on its saved account
    			// number, not the submitted one.
    			cuentaCOD = notasContablesManager.getCuentaCOD(cuentaCOD);
    			// The same account goes into both fields of the Tema filter passed to
    			// getTemasPorPartidaOContraPartida. A non-empty result blocks the delete.
    			tema.setPartidaContable(cuentaCOD.getCuentaContable());
    			tema.setContraPartidaContable(cuentaCOD.getCuentaContable());
    			if (notasContablesManager.getTemasPorPartidaOContraPartida(tema).size() != 0)
    				errorMessage = "No se puede eliminar esta Cuenta COD porque est\u00e1 " +
    						"relacionada en uno o varios temas";
    			else 
    				notasContablesManager.deleteCuentaCOD(retrieveCuentaCODData(request), codigoUsuario);
		    }
    		catch (Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    		}
    		// Delete always returns to the list, which case 0 reloads so the result shows at once.
    		nextPage = 0;          	  
    	}
    	else nextPage = 0; 
		
		// This check runs again after the branches, so a request without a user code ends at the
		// login view whatever action was sent.
		if (codigoUsuario == 0) nextPage = 2;
		
		switch (nextPage) {
			case 0:
		    	try {
		    		request.setAttribute("cuentasCOD", notasContablesManager.getCuentasCOD());
				}
				catch (Exception le_e) {
					// Here the raw exception message is shown without translation through
					// getError.
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_LIST_VIEW;
				break;
			case 1:
				nextPageURL = cs_FORM_VIEW;
				break;
			case 2:
				nextPageURL = cs_LOGIN_VIEW;
				break;
			case 3:
		    	// The fldPalabraClave keyword is normalized the same way as the account number
		    	// before the search.
		    	try {
		    		request.setAttribute("cuentasCOD",
		    				notasContablesManager.searchCuentaCOD(getParameterStringUpper(request, "fldPalabraClave")));
				}
				catch (Exception le_e) {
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
