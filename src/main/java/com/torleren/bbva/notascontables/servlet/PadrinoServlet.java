package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.Padrino;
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

/**
 * Servlet implementation class PadrinoServlet
 */
public class PadrinoServlet extends HttpServlet {
	
	/**
	 * Atributos propios de la clase
	 */
	private static final long serialVersionUID = 1L;
	
	private NotasContablesSessionAccessBean notasContablesManager;
	private CargaAltamiraSessionAccessBean cargaAltamiraManager;
	private String cs_FORM_VIEW;
	private String cs_LIST_VIEW;
	private String cs_LOGIN_VIEW;
	private int cs_CODIGO_PADRINOS = 4;
    
    /**
     * Constructor de la clase PadrinoServlet
     */
    public PadrinoServlet() {
    	notasContablesManager = new NotasContablesSessionAccessBean();
		cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
    	cs_FORM_VIEW = "/pages/PadrinoFormView.jsp";
    	cs_LIST_VIEW = "/pages/PadrinoListView.jsp";
    	cs_LOGIN_VIEW = "/pages/LoginView.jsp";
    }
    
	/*
	 * Metodos auxiliares de la clase
	 */
    	/**
    	 * Este metodo extrae un parametro enviado en el Request que es un numero de la vista, si
    	 * no existe lo inicializa con cero
    	 * @param request http servlet request
    	 * @param fieldName parameter name
    	 * @return parseInt(fieldValue)
    	 */
    	private int getParameterInt(HttpServletRequest request, String fieldName) {
    		return (request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals(""))
    							?new Integer(request.getParameter(fieldName)).intValue()
    							:new Integer(0).intValue();
    	}
    	
    	/**
    	 * Este metodo extrae un parametro enviado en el Request que es una cadena de la vista,
    	 * si no existe lo inicializa como cadena vacia
    	 * @param request http servlet request
    	 * @param fieldName parameter name
    	 * @return fieldValue
    	 */
    	private String getParameterString(HttpServletRequest request, String fieldName) {
    		return (request.getParameter(fieldName) == null)?"":request.getParameter(fieldName);
    	}
    	
    	/**
    	 * Este metodo extrae un parametro enviado en el Request que es una cadena de la vista
    	 * y la devuelve normalizada, si no existe lo inicializa como cadena vacia
    	 * @param request http servlet request
    	 * @param fieldName parameter name
    	 * @return fieldValue normalizado
    	 */
    	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
    		return (request.getParameter(fieldName) == null)
    				?""
    				:StringUtils.getStringNormalized(request.getParameter(fieldName));
    	}
    	
    	/**
    	 * Este metodo extrae un parametro enviado en el Request que es una fecha de la vista,
    	 * si no existe lo inicializa con la fecha del sistema
    	 * @param request http servlet request
    	 * @param fieldName parameter name
    	 * @return parseDate(fieldValue)
    	 */
    	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
    		return (request.getParameter(fieldName) == null)
    								?DateUtils.getSQLDate()
    								:DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
    	}
    	
    	/**
    	 * Este metodo devuelve un mensaje de error cuando el mensaje de la excepcion se encuentra
    	 * al formato CodigoError:MensajeError, si no tiene este formato el error no puede ser
    	 * traducido
    	 * @param errorMessage	mensaje de la excepcion
    	 * @return el error traducido a mensaje comprensible, o el mensaje original si no pudo traducirse
    	 */
    	private String getError(String errorMessage) {
    		String codigo = "";
    		String mensaje = "";
    		try {
    			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
    			mensaje = Messages.getString("Padrino." + codigo);
    		} catch (Exception le_e) {
    			mensaje = errorMessage;
    		} //Fin del try-catch
    		return mensaje;
    	}
	
    
    //----------------------------------------------------------------------------------------------
    
	/*
	 * Metodos de la clases correspondientes a Servlet
	 */
    	/**
    	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
    	 */
    	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
						throws ServletException, IOException {
    		processRequest(request, response);
    	}

    	/**
		 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
		 */
    	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
						throws ServletException, IOException {
    		processRequest(request, response);
    	}
  
	//----------------------------------------------------------------------------------------------
	
    /*
     * Metodos de esta clase
     */
    
		/**
		 * Este metodo recupera los datos del formulario
		 * @param request
		 * @return Padrino con los datos recuperados del request
		 * @throws ServletException
		 * @throws IOException
		 */
    	private Padrino retrievePadrinoData(HttpServletRequest request) 
							throws ServletException, IOException {
    		Padrino row = new Padrino();
    		
    		row.setCodigo( getParameterInt(request, "fldCodigo"));
    		row.setCodigoUsuario( getParameterInt(request, "fldCodigoUsuario"));
    		row.setCodigoUnidadAnalisis( getParameterInt(request, "fldCodigoUnidadAnalisis"));

            row.setEstado( getParameterString(request, "fldEstado"));

    		return row;  
    	}
    	
    /**
     * Este metodo realiza el manejo del requerimiento
     * @param request objeto request de la capa web
     * @param response objeto response de la capa web
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) 
    					throws ServletException, IOException {
    	Padrino padrino = new Padrino();
    	UsuarioModulo usuarioModulo = new UsuarioModulo();
    	UnidadAnalisis unidadAnalisis = new UnidadAnalisis();
    	String errorMessage	= "";
    	int nextPage = 0;
    	String nextPageURL = "";
    	
    	// Toma los parametros del request y el usuario de la sesion
    	String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		try {
			codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			codigoUsuario = 0;
		}
	    
    	// asigna el valor "option" al servlet request que contiene el codigo identificador
    	// de la opcion del menu principal
    	request.setAttribute("option", option);
    	
    	// asigna el valor de la pagina actual del listado
    	request.setAttribute("fldPage",
					(getParameterString(request,"fldPage").equals(""))
					?"1"
					:getParameterString(request,"fldPage"));
    	
	    /*
	    - Inicia el modelo de negocio y manejo del error de acuerdo al tipo de accion
	    
			Pagina[0]: Listado	Listado de padrinos.
			Pagina[1]: Forma	Forma del padrino con las unidades de analisis activas.
			Pagina[2]: Forma	Forma del padrino con los usuarios de la unidad de analisis
								seleccionada.
			Pagina[3]: Login	Cuando no hay usuario en la sesion.
			Pagina[4]: Search	Listado de padrinos que coinciden con la palabra clave.
	    */
	    if (codigoUsuario==0) {
	    	action = "";
	    }
	    switch (action) {
	    	case "list":
	    		nextPage=0;
	    		break;
	    	
	    	case "search":
	    		request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
	    		nextPage=4;
	    		break;
	    		
	    	case "formNew":
	    		request.setAttribute("padrino", new Padrino());
	    		nextPage=1;
	    		break;
    			
	    	case "formExist":
				try {
					padrino = retrievePadrinoData(request);
					request.setAttribute("padrino", notasContablesManager.getPadrino(padrino));
					nextPage=1;
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
					nextPage=0;
				}
				break;
			
    		case "changeUnidadAnalisis":
				try {
					padrino = retrievePadrinoData(request);
					request.setAttribute("padrino", padrino);
					nextPage=2;
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
					nextPage=1;
				}
				break;

    		case "add":
				try {
					padrino = retrievePadrinoData(request);
					request.setAttribute("padrino", padrino);
					notasContablesManager.addPadrino(padrino, codigoUsuario);
					nextPage=0;
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
					nextPage=1;
				}
				break;
	    		
	    	case "update":
				try {
					padrino = retrievePadrinoData(request);
					request.setAttribute("padrino", padrino);
					notasContablesManager.updatePadrino(padrino, codigoUsuario);
					nextPage=0;
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
					nextPage=1;
				}
				break;
	    		    		
	    	case "delete":
				try {
					notasContablesManager.deletePadrino(retrievePadrinoData(request), codigoUsuario);
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPage=0;
				break;
				
	    	case "changeState":
				try {
					padrino = retrievePadrinoData(request);
					padrino = notasContablesManager.getPadrino(padrino);
					notasContablesManager.reasignarMisPendientes(padrino.getCodigoUsuario());

					notasContablesManager.changeEstadoPadrino(notasContablesManager.getPadrino(retrievePadrinoData(request)), codigoUsuario);
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPage=0;
				break;
				
	    	default:
	    		nextPage=0;
	    }
    	if (codigoUsuario==0) {
    		nextPage=3;
    	}
	    
	    /*
		- Inicia el manejo del despliegue de la vista de acuerdo a la pagina a mostrar
		
			Pagina[0]: Listado	cs_LIST_VIEW
			Pagina[1]: Forma	cs_FORM_VIEW
			Pagina[2]: Forma	cs_FORM_VIEW
			Pagina[3]: Login	cs_LOGIN_VIEW
			Pagina[4]: Search	cs_LIST_VIEW
	    */	    
	    switch (nextPage) {
	    	case 0:
				try {
					request.setAttribute("padrinos", notasContablesManager.getPadrinos());
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_LIST_VIEW; 
				break;
				
	    	case 1:
				unidadAnalisis.setEstado("A");
				try {
					session.setAttribute("unidadesAnalisis", notasContablesManager.getUnidadesAnalisisPorEstado(unidadAnalisis));
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_FORM_VIEW;
				break;

	    	case 2:
	    		unidadAnalisis.setCodigo(padrino.getCodigoUnidadAnalisis());
				try {
					unidadAnalisis = notasContablesManager.getUnidadAnalisis(unidadAnalisis);
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}

				try {
					session.setAttribute("usuariosModulo", notasContablesManager.getUsuariosModuloPorAreaYRolYEstado(unidadAnalisis.getCodigoSucursal(), cs_CODIGO_PADRINOS, "A"));
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_FORM_VIEW;
				break;

	    	case 3:
	    		nextPageURL = cs_LOGIN_VIEW;
				break;

	    	case 4:
	    		try {
					request.setAttribute("padrinos", notasContablesManager.searchPadrino(getParameterStringUpper(request, "fldPalabraClave")));
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
				}
				nextPageURL = cs_LIST_VIEW; 
				break;

			default:
				break;
		}
	    request.setAttribute("errorMessage", errorMessage); 
	    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response); 
	}
}
