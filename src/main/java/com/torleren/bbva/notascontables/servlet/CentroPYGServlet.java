package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CentroPYGServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	// Manager de notas contables
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	// Manager de carga altamira 
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	// Nombre de la pagina con el formulario
	private String cs_FORM_VIEW = "/pages/CentroPYGFormView.jsp";
	// Nombre de la pagina con la lista
	private String cs_LIST_VIEW = "/pages/CentroPYGListView.jsp";
	// Nombre de la pagina de ingreso
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	/**
	 * Obtiene un entero del parametro del request
	 * @param request
	 * @param fieldName
	 * @return 0 si el parametro no viene o esta vacio
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName)==null || request.getParameter(fieldName).equals(""))? new Integer(0).intValue(): new java.lang.Integer(request.getParameter(fieldName)).intValue();
	}
	
	/**
	 * Obtiene el String del parametro del request
	 * @param request
	 * @param fieldName
	 * @return vacio si el parametro no viene
	 */
	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null)? "" : request.getParameter(fieldName);
	  }
  
  	/**
  	 * Obtiene el String normalizado del parametro del request
  	 * @param request
  	 * @param fieldName
  	 * @return vacio si el parametro no viene
  	 */
  	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
  		return (request.getParameter(fieldName) == null)? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
  	}
  
  	/**
  	 * Obtiene un fecha del parametro del request, por defecto se da la fecha actual
  	 * @param request
  	 * @param fieldName
  	 * @param formatDate
  	 * @return fecha actual si el parametro no viene
  	 */
  	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
  		return (request.getParameter(fieldName) == null)? DateUtils.getSQLDate(): DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
  	}
	
	/**
	 * Obtiene el mensaje de error a partir del codigo que precede a ":"
	 * @param errorMessage
	 * @return String
	 */
  	private String getError(String errorMessage) {
      String codigo = "", mensaje ="";
      try {
          codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
          mensaje = Messages.getString("PUC." + codigo);
      } catch (Exception le_e) {
      	mensaje = errorMessage;
      }
      return mensaje;
  	}

  	/**
  	 * Called by the server (via the service method) to allow a servlet to handle a GET request. 
  	 * See the Servlet Specification for more details.
  	 */
  	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
    	processRequest(request, response);
  	}
  
  	/**
  	 * Called by the server (via the service method) to allow a servlet 
  	 * to handle a POST request. 
  	 * See the Servlet Specification for more details.
  	 */
  	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
  		processRequest(request, response);
  	}
	
  	/**
  	 * Concatena los elementos de un array para devolver tipo String
  	 * @param dato
  	 * @return cadena es la cadena concatenada
  	 */
  	private String mergeData(String[] dato){
  		String aux = "";
  		int count = 0;
		if(dato != null){
			for(count=0; count<dato.length; count++){
				aux = aux + dato[count];
			}
			return aux;
		}
		return aux;
	}
  	
	/**
	 * Obtiene los valores de los resultados de la busqueda para las cuentas seleccionadas en la lista
	 * @param request
	 * @return puc con los datos de la carga Altamira
	 * @exception ServletException
	 * @exception IOException
	 */
  	private Collection retrievePUCData(final HttpServletRequest request) throws ServletException, IOException {
  		//se obtienen las cuentas modificadas
  		ArrayList pucs = new ArrayList();
  		PUC row = new PUC();
  		int count = 0;
  		String[] cuenta = request.getParameterValues("fldCuenta");
  		String[] tipoCentro = request.getParameterValues("fldTipoCentro");
  		String indicadorCentro = request.getParameter("fldIndicador");
  		String[] centrosAutorizados = request.getParameterValues("fldCentrosPYG");
  		
  		for(count = 0; count < cuenta.length; count++){
  			row = new PUC();
  			row.setNumeroCuenta(cuenta[count]);
  			try{
  				row = cargaAltamiraManager.getPUC(row);
			} catch(Exception e) {
				// Si no se puede leer se continua con el PUC nuevo que solo tiene la cuenta
			}
			row.setTipoCentroOrigenAutorizado(mergeData(tipoCentro));
  			row.setIndicadorCentroOrigen(indicadorCentro);
			row.setCentrosOrigenAutorizados(mergeData(centrosAutorizados));
			pucs.add(row);
  		}
  		return pucs;
  	}
  	
  	/**
  	 * Procesa la accion solicitada y redirige a la pagina correspondiente
  	 * @param request
  	 * @param response
  	 * @throws javax.servlet.ServletException
  	 * @throws java.io.IOException
  	 */
  	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
		// Para crear y leer el objeto puc (Centro de carga alatmira)
	  	PUC puc = new PUC();
    	// Define los mensajes de error
    	String errorMessage = "";
    	// Define la ruta para el siguiente action (0 lista, 1 formulario, 2 login, 3 busqueda)
    	int nextPage = 0;
    	// Define la ruta final anclando en el contexto
    	String nextPageURL = "";
    	// Obtiene la accion solicitada 
    	String action = getParameterString(request, "fldAction");
    	// Obtiene las condiciones para la busqueda avanzada 
    	String option = getParameterString(request, "fldOption");
    	// Objeto sesion
    	HttpSession session = request.getSession(); 
    	// Obtiene el usuario que ejecuta la transaccion**
    	int codigoUsuario = 0;
    	try {
    		codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			codigoUsuario = 0;
		}
  	    
    	// Setea la condicion de busqueda que se tiene por defecto (Pantalla)**
    	request.setAttribute("option", option);
    	// Obtiene la pagina que se desplegara por defecto (Pantalla)**
    	request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals(""))? "1": getParameterString(request, "fldPage"));

    	// Opciones para cada accion
    	if (codigoUsuario == 0) {
    		// Sin usuario no se ejecuta ninguna accion
    		nextPage = 2;
    	} else if(action.equals("list")) {
     		// Pagina con el listado de los centros PYG
    		nextPage = 0;
    	} else if (action.equals("search")) {
    		// Pagina con los resultados de centros PYG***
    		nextPage = 3;
    	} else if (action.equals("formNew")) {
    		// Llama a la pagina con el centros PYG nuevo
    		request.setAttribute("puc", new PUC());
    		nextPage = 1;
    	} else if (action.equals("formExist")) {
    		// Llama a la pagina con el formulario para ser llenado
    		try{
	    		// Obtiene las cuentas seleccionadas
	    		String [] cuentasSeleccionadas = request.getParameterValues("fldCuentaSeleccionada");
	    		// Guarda en el request
	    		request.setAttribute("cuentasSeleccionadas", cuentasSeleccionadas);
	    		if(cuentasSeleccionadas.length == 1){
	    			// Establece el numero de cuenta
		    		puc.setNumeroCuenta(cuentasSeleccionadas[0]);
		    		// Guarda en el request
		    		request.setAttribute("centroPYG", cargaAltamiraManager.getPUC(puc));
	    		}else{
	    			// Guarda en el request
	    			request.setAttribute("centroPYG", new PUC());
	    		}
	    		// Pagina con el formulario de centros PYG por ingresar o actualizar**
	    		nextPage = 1;
    		} catch(Exception le_e) {
    			errorMessage = getError(le_e.getMessage());
    			nextPage = 0;
    		}
    	} else if (action.equals("update")) {
      		// Actualiza el PUC
      		try {
      			cargaAltamiraManager.updatePUCs(retrievePUCData(request));
      			// Se limpia la lista
      			session.setAttribute("centrosPYG", new ArrayList());
          		// Pagina por defecto tras actualizacion**
          		nextPage = 0;
      		} catch (Exception le_e) {
      			// Obtiene el mensaje de error
      			errorMessage = getError(le_e.getMessage());
      			// Pagina por defecto tras error por excepcion**
      			nextPage = 1;
      		}
    	} else {
    		// Pagina por defecto 
    		nextPage = 0;
    	}
    
    	// Verifica el usuario
    	if (codigoUsuario == 0){
    		// Envia la pagina unicamente para entrar con usuario y clave
    		nextPage = 2;
    	}    
    
    	switch(nextPage) {
     		case 0: 
     			// Redirecciona
     			nextPageURL = cs_LIST_VIEW;
     			break;
      	 	case 1: 
            // Redirecciona
            try {
    			// Envia las sucursales
    			request.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
			} catch (Exception le_e) {
				errorMessage = le_e.getMessage();
			}
            nextPageURL = cs_FORM_VIEW;
            break;
      		case 2: 
            	// Redirecciona
      			nextPageURL = cs_LOGIN_VIEW;
      			break;
      		case 3:
      			// Envia resultados
    			try {
    				session.setAttribute("centrosPYG", cargaAltamiraManager.searchPUC(getParameterStringUpper(request, "fldPalabraClave")));
    			} catch (Exception le_e) {
    				errorMessage = getError(le_e.getMessage());
    			}
    			// redirecciona
    			nextPageURL = cs_LIST_VIEW;
    			break;
    		default:
    			break;
    	}    
    
    	request.setAttribute("errorMessage", errorMessage);
    	this.getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
  	}
}
