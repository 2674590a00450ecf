package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.MontoAutorizadoGeneral;
import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.TemaAutorizacion;
import com.torleren.bbva.notascontables.dto.TipoEvento;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Title        : MontoAutorizadoGeneralServlet
 */

public class MontoAutorizadoGeneralServlet
  extends HttpServlet {
  //	Variables auxiliares para comunicacion con la base de datos
  private static final long serialVersionUID = 1L;
  /**
   * One servlet instance serves every request, so these managers are shared across concurrent
   * requests.
   */
  private NotasContablesSessionAccessBean notasContablesManager;
  private CargaAltamiraSessionAccessBean cargaAltamiraManager;

  //	Constantes
  private String cs_FORM_VIEW;
  private String cs_LIST_VIEW;
  private String cs_LOGIN_VIEW;

  /**
   * Constructor - Asigna los componentes por defecto para el servlet.
   */
  public MontoAutorizadoGeneralServlet() {
	super();
	notasContablesManager = new NotasContablesSessionAccessBean();
	cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	cs_FORM_VIEW = "/pages/MontoAutorizadoGeneralFormView.jsp";
	cs_LIST_VIEW = "/pages/MontoAutorizadoGeneralListView.jsp";
	cs_LOGIN_VIEW = "/pages/LoginView.jsp";
  }

  /**
   * Controla los valores de los parametros enteros.
   *
   * @param lc_request HttpServletRequest
   * @param ls_campo String
   * @return int
   */
  private int getParameterInt(HttpServletRequest lc_request,
							  String ls_campo) {
	// A missing or empty parameter gives 0, which the code treats as "no code". Non-numeric text
	// such as "12a" throws NumberFormatException, which the action branches catch and report as an
	// error.
	return (lc_request.getParameter(ls_campo) != null &&
			!lc_request.getParameter(ls_campo).equals("")) ?
		new Integer(lc_request.getParameter(ls_campo)).intValue() :
		new Integer(0).intValue();
  }

  /**
   * Controla los valores de los parametros de tipo string.
   *
   * @param lc_request HttpServletRequest
   * @param ls_campo String
   * @return String
   */
  private String getParameterString(HttpServletRequest lc_request,
									String ls_campo) {
	return (lc_request.getParameter(ls_campo) == null) ? ( "") :
		lc_request.getParameter(ls_campo);
  }

  private String getParameterStringUpper(HttpServletRequest lc_request,
										 String ls_campo) {
	return (lc_request.getParameter(ls_campo) == null) ? ( "") :
		StringUtils.getStringNormalized(lc_request.getParameter(ls_campo));
  }

  private Date getParameterDate(HttpServletRequest lc_request,
								String ls_campo, String ls_formatDate) {
	return (lc_request.getParameter(ls_campo) == null) ?
		DateUtils.getSQLDate() :
		DateUtils.getSQLDate(DateUtils.getDate(lc_request.getParameter(ls_campo),
											   ls_formatDate));
  }

  /**
   * Recibe un codigo de error y de existir retorna en descripcion correspondiente.
   *
   * @param ls_error String
   * @return String
   */
  private String getError(String ls_error) {
	String ls_codigo = "";
	String ls_mensaje = "";
	try {
	  // The text before the first colon is the message key, e.g. "E01: duplicate" looks up
	  // "MontoAutorizadoGeneral.E01". With no colon, indexOf gives -1 and substring throws.
	  ls_codigo = ls_error.substring(0, ls_error.indexOf(":"));
	  ls_mensaje = Messages.getString("MontoAutorizadoGeneral." + ls_codigo);
	}
	catch (Exception le_e) {
	  // This branch is also reached by a null message or a lookup that throws, so the raw message,
	  // possibly null, reaches the page.
	  ls_mensaje = ls_error;
	}
	return ls_mensaje;
  }

  /**
   * Controla el metodo get.
   *
   * @param lc_request HttpServletRequest
   * @param lc_response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  protected void doGet(HttpServletRequest lc_request,
					   HttpServletResponse lc_response) throws ServletException,
		  IOException {
	processRequest(lc_request, lc_response);
  }

  /**
   * Controla el metodo post.
   *
   * @param lc_request HttpServletRequest
   * @param lc_response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  protected void doPost(HttpServletRequest lc_request,
						HttpServletResponse lc_response) throws ServletException,
		  IOException {
	processRequest(lc_request, lc_response);
  }

  /**
   * Asigna y retorna los valores del objeto MontoAutorizadoGeneral
   * de acuerdo a la informacion proporcionada por el formulario.
   *
   * @param lc_request HttpServletRequest
   * @return MontoAutorizadoGeneral
   * @throws ServletException
   * @throws IOException
   */
  private MontoAutorizadoGeneral retrieveMontoAutorizadoGeneralData(HttpServletRequest lc_request) throws
	  ServletException, IOException {
	MontoAutorizadoGeneral lc_montoAutorizadoGeneral = new MontoAutorizadoGeneral();
	lc_montoAutorizadoGeneral.setCodigo(getParameterInt(lc_request, "fldCodigo"));
	lc_montoAutorizadoGeneral.setCodigoTipoAutorizacion(getParameterInt(lc_request,
		"fldCodigoTipoEvento"));
	lc_montoAutorizadoGeneral.setCodigoRol(getParameterInt(lc_request,
		"fldCodigoRol"));
	lc_montoAutorizadoGeneral.setCodigoTemaAutorizacion(getParameterInt(lc_request,
		"fldCodigoTemaAutorizacion"));
	try {
	  lc_montoAutorizadoGeneral.setMonto(new Double(getParameterString(lc_request,
		  "fldMonto")));
	}
	catch (Exception le_e) {
	  // An empty amount becomes 0.0. Any other unparsable text aborts the whole action. That
	  // message has no colon, so getError shows it unchanged.
	  if (!getParameterString(lc_request, "fldMonto").equals(""))
		throw new ServletException("El monto no es un número válido");
	  lc_montoAutorizadoGeneral.setMonto(0.0);
	}
	lc_montoAutorizadoGeneral.setEstado(getParameterString(lc_request, "fldEstado"));
	return lc_montoAutorizadoGeneral;
  }

  /**
   * Compara el valor proporcionado por el parametro "action" del formulario
   * con cada una de las opciones posibles a ser ejecutadas por "request".
   * Luego, redirecciona la peticion a la pagina establecida para el resultado final.
   *
   * @param lc_request HttpServletRequest
   * @param lc_response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  private void processRequest(HttpServletRequest lc_request, HttpServletResponse lc_response) throws
	  ServletException, IOException {
	//		Instancias
	MontoAutorizadoGeneral lc_montoAutorizadoGeneral = new MontoAutorizadoGeneral();
	TipoEvento lc_tipoEvento = new TipoEvento();
	Rol lc_rol = new Rol();
	TemaAutorizacion lc_temaAutorizacion = new TemaAutorizacion();
	//		Variables auxiliares
	String ls_errorMessage = "";
	int li_case = 0;
	String ls_url = "";
	//		Obtener el valor del parametro correspodiente a la variable action
	String ls_action = getParameterString(lc_request, "fldAction");
	String ls_option = getParameterString(lc_request, "fldOption");
	HttpSession lc_session = lc_request.getSession();
	int li_codigoUsuario;
	try {
	  // A missing attribute (NullPointerException) or a non-Integer value (ClassCastException)
	  // both leave the user code at 0, which means not logged in.
	  li_codigoUsuario = ( (Integer) lc_session.getAttribute(
		  "fldCodigoUsuarioNC")).intValue();
	}
	catch (Exception le_e) {
	  li_codigoUsuario = 0;
	}
	// Variables adicionales para el request
	lc_request.setAttribute("option", ls_option);
	// The page number defaults to "1" so the list view always receives a value.
	lc_request.setAttribute("fldPage",
							( (getParameterString(lc_request, "fldPage").equals("")) ? "1" :
							 getParameterString(lc_request, "fldPage")));
	//		Compara la opcion seleccionada con las opciones posibles
	if (li_codigoUsuario == 0) {
	  li_case = 2;
	}
	else if (ls_action.equals("list")) {
	  li_case = 0;
	}
	else if (ls_action.equals("search")) {
	  lc_request.setAttribute("search", getParameterStringUpper(lc_request, "fldPalabraClave"));
	  li_case = 3;
	}
	else if (ls_action.equals("formNew")) {
	  lc_request.setAttribute("montoAutorizadoGeneral", new MontoAutorizadoGeneral());
	  li_case = 1;
	}
	else if (ls_action.equals("formExist")) {
	  try { //  Obtiene los datos del montoAutorizadoGeneral a modificar.
		lc_montoAutorizadoGeneral = retrieveMontoAutorizadoGeneralData(lc_request);
		//  Obtiene los datos completos del montoAutorizadoGeneral a modificar.
		lc_request.setAttribute("montoAutorizadoGeneral",
								notasContablesManager.getMontoAutorizadoGeneral(
			lc_montoAutorizadoGeneral));
		li_case = 1;
	  }
	  catch (Exception le_e) {
		ls_errorMessage = getError(le_e.getMessage());
		// If the record cannot be read, the form is not opened and the user goes back to the list
		// with the message.
		li_case = 0;
	  }
	}
	else if (ls_action.equals("add")) {
	  try {
		lc_montoAutorizadoGeneral = retrieveMontoAutorizadoGeneralData(lc_request);
		// The submitted data is stored before the add, so a failed add returns to the form with
		// the user's input still filled in.
		lc_request.setAttribute("montoAutorizadoGeneral", lc_montoAutorizadoGeneral);
		notasContablesManager.addMontoAutorizadoGeneral(lc_montoAutorizadoGeneral, li_codigoUsuario);
		li_case = 0;
	  }
	  catch (Exception le_e) {
		ls_errorMessage = getError(le_e.getMessage());
		// A failed add or update goes back to the form rather than the list.
		li_case = 1;
	  }
	}
	else if (ls_action.equals("update")) {
	  try {
		lc_montoAutorizadoGeneral = retrieveMontoAutorizadoGeneralData(lc_request);
		lc_request.setAttribute("montoAutorizadoGeneral", lc_montoAutorizadoGeneral);
		notasContablesManager.updateMontoAutorizadoGeneral(lc_montoAutorizadoGeneral, li_codigoUsuario);
		li_case = 0;
	  }
	  catch (Exception le_e) {
		ls_errorMessage = getError(le_e.getMessage());
		li_case = 1;
	  }
	}
	else if (ls_action.equals("delete")) {
	  try {
		notasContablesManager.deleteMontoAutorizadoGeneral(retrieveMontoAutorizadoGeneralData(lc_request), li_codigoUsuario);
	  }
	  catch (Exception le_e) {
		ls_errorMessage = getError(le_e.getMessage());
	  }
	  // The view returns to the list whether the delete succeeded or not. Only the error message
	  // differs.
	  li_case = 0;
	}
	else if (ls_action.equals("changeState")) {
	  try {
		// The change receives the record the manager returns for the submitted key, not the object
		// built from the form fields.
		notasContablesManager.changeEstadoMontoAutorizadoGeneral(notasContablesManager.
			getMontoAutorizadoGeneral(retrieveMontoAutorizadoGeneralData(lc_request)), li_codigoUsuario);
	  }
	  catch (Exception le_e) {
		ls_errorMessage = getError(le_e.getMessage());
	  }
	  li_case = 0;
	}
	else {
	  // Ninguna accion
	  li_case = 0;
	}
	// The login check runs again after the action branches, so no branch can send a request
	// without a user code anywhere but the login view.
	if (li_codigoUsuario == 0)li_case = 2;
	// li_case is always 0 to 3 here, so ls_url is always set before forwarding.
	switch (li_case) {
	  case 0:
		try {
		  //  Obtiene los datos del montoAutorizadoGeneral(es).
		  lc_request.setAttribute("montosAutorizadosGenerales",
								  notasContablesManager.getMontosAutorizadosGenerales());
		}
		catch (Exception le_e) {
		  // List errors are shown raw, without the getError key lookup.
		  ls_errorMessage = le_e.getMessage();
		}
		ls_url = cs_LIST_VIEW;
		break;
	  case 1:
		//SelectBox Tipo de Evento
		//filtrado por estado
		lc_tipoEvento.setEstado("A");
		try {
		  //  Obtiene los datos el tipoEvento(s).
		  lc_request.setAttribute("tiposEvento",
								  notasContablesManager.getTiposEventoPorEstado(lc_tipoEvento));
		}
		catch (Exception le_e) {
		  // The three lookups share one message variable, so if several fail, only the last
		  // failure's text is shown.
		  ls_errorMessage = le_e.getMessage();
		}

		lc_rol.setEstado("A");
		try {
		  //  Obtiene los datos el rol(es).
		  lc_request.setAttribute("roles",
								  notasContablesManager.getRolesPorEstado(lc_rol));
		}
		catch (Exception le_e) {
		  ls_errorMessage = le_e.getMessage();
		}
		lc_temaAutorizacion.setEstado("A");
		try {
		  //  Obtiene los datos el temaAutorizacion(s).
		  lc_request.setAttribute("temasAutorizacion",
								  notasContablesManager.
								  getTemasAutorizacionPorEstado(lc_temaAutorizacion));
		}
		catch (Exception le_e) {
		  ls_errorMessage = le_e.getMessage();
		}
		ls_url = cs_FORM_VIEW;
		break;
	  case 2:
		ls_url = cs_LOGIN_VIEW;
		break;
	  case 3:
		try {
		  //  Obtiene los datos el montoAutorizadoGeneral.
		  lc_request.setAttribute("montosAutorizadosGenerales",
								  notasContablesManager.searchMontoAutorizadoGeneral(
			  getParameterStringUpper(lc_request, "fldPalabraClave")));
		}
		catch (Exception le_e) {
		  ls_errorMessage = getError(le_e.getMessage());
		}
		ls_url = cs_LIST_VIEW;
		break;
	}
	//		Asigna el mensaje de error a la variable errorMessage
	lc_request.setAttribute("errorMessage", ls_errorMessage);
	//		Redirecciona la peticion a la url correspondiente a la pagina final
	RequestDispatcher lc_dispatcher = getServletContext().
		getRequestDispatcher(ls_url);
	lc_dispatcher.forward(lc_request, lc_response);
  }

}
