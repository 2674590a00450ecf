package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.CausalDevolucion;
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
 * Description:  Servlet que realiza el manejo de la logica para la 
 *               atencion de la entidad "CausalDevolucion"
 */
public class CausalDevolucionServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * Servicio y paginas de destino
   */
  private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
  private String cs_FORM_VIEW = "/pages/CausalDevolucionFormView.jsp";
  private String cs_LIST_VIEW = "/pages/CausalDevolucionListView.jsp";
  private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

  /**
   * Metodo para recuperar el valor de un parametro Integer del Request.
   * @param request La Interfaz del Objeto que Thread hereda, el cual suministra la informacion de la peticion del usuario y brinda metodos para obtener valores de parametros, atributos y los archivos de contenido.
   * @param fieldName El valor del Parametro.
   * @return El valor del Parametro.
   */
  private int getParameterInt(HttpServletRequest request, String fieldName) {
    return (request.getParameter(fieldName) == null || request.getParameter(fieldName).equals("") ? new Integer(0).intValue() : new Integer(request.getParameter(fieldName)).intValue());
  }

  /**
   * Metodo para recuperar el valor de un parametro String del Request.
   * @param request La Interfaz del Objeto que Thread hereda, el cual suministra la informacion de la peticion del usuario y brinda metodos para obtener valores de parametros, atributos y los archivos de contenido.
   * @param fieldName El valor del Parametro.
   * @return El valor del Parametro.
   */
  private String getParameterString(HttpServletRequest request, String fieldName) {
    return (request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName));
  }

  /**
   * Metodo para recuperar el valor de un parametro String normalizado sin tildes
   * @param request La Interfaz del Objeto que Thread hereda, el cual suministra la informacion de la peticion del usuario y brinda metodos para obtener valores de parametros, atributos y los archivos de contenido.
   * @param fieldName El valor del Parametro.
   * @return El valor del Parametro.
   */
  private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
    return (request.getParameter(fieldName) == null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName)));
  }

  /**
   * Metodo para recuperar el valor de un parametro Date del Request.
   * @param request La Interfaz del Objeto que Thread hereda, el cual suministra la informacion de la peticion del usuario y brinda metodos para obtener valores de parametros, atributos y los archivos de contenido.
   * @param fieldName El valor del Parametro.
   * @return El valor del Parametro.
   */
  private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
    return (request.getParameter(fieldName) == null) ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
  }

  /**
   * Metodo para recuperar el mensaje de Error segun Locale 
   * @param errorMessage El mensaje de error original.
   * @return El mensaje de error traducido, o el original si no se encuentra.
   */
  private String getError(String errorMessage) {
    String codigo = "";
    String mensaje = "";

    try {
      codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
      mensaje = Messages.getString("CausalDevolucion." + codigo);
    } catch (Exception le_e) {
      mensaje = errorMessage;
    }

    return mensaje;
  }

  /**
   * Handles the HTTP <code>GET</code> method.
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException
   * @throws IOException
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  /**
   * Handles the HTTP <code>POST</code> method.
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException
   * @throws IOException
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  private CausalDevolucion retrieveCausalDevolucionData(HttpServletRequest request) throws ServletException, IOException {
    CausalDevolucion row = new CausalDevolucion();

    row.setCodigo(getParameterInt(request, "fldCodigo"));
    row.setNombre(getParameterStringUpper(request, "fldNombre"));
    row.setEstado(getParameterString(request, "fldEstado"));

    return row;
  }

  /**
   * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
   * 
   * Requests Parameters :
   *  - fldOption : Menu Option
   *  - fldAction : Indicates which action must be executed (list, search, formNew, formExist, add, update, delete, changeState)
   *  - fldPage : Current page
   *  - fldPalabraClave : Search keyword
   *  
   * Request Attributes:
   *  - errorMessage : Error Message
   *  - causalesDevolucion : List of causales de devolucion
   *  - causalDevolucion : Causal de devolucion shown in the form
   *  - search : Search keyword
   *  - option : Menu Option
   *  - fldPage : Current page
   * 
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException
   * @throws IOException
   */
  private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    CausalDevolucion causalDevolucion = new CausalDevolucion();
    /* Variables Generales */
    String errorMessage = "";
    int nextPage = 0;
    String nextPageURL = "";
    /* Parametros */
    String action = getParameterString(request, "fldAction");
    String option = getParameterString(request, "fldOption");
    /* Autenticacion */
    HttpSession session = request.getSession();
    int codigoUsuario = 0;
    try {
      codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
    } catch (Exception le_e) {
      codigoUsuario = 0;
    }

    request.setAttribute("option", option);
    request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage")));

    // Procesando Peticion de la Accion (action) ...
    if (codigoUsuario == 0) {
      nextPage = 2;
    } else if (action.equals("list")) {
      nextPage = 0;
    } else if (action.equals("search")) {
      request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
      nextPage = 3;
    } else if (action.equals("formNew")) {
      request.setAttribute("causalDevolucion", new CausalDevolucion());
      nextPage = 1;
    } else if (action.equals("formExist")) {
      try {
        causalDevolucion = retrieveCausalDevolucionData(request);
        request.setAttribute("causalDevolucion", notasContablesManager.getCausalDevolucion(causalDevolucion));
        nextPage = 1;
      } catch (Exception le_e) {
        errorMessage = getError(le_e.getMessage());
        nextPage = 0;
      }
    } else if (action.equals("add")) {
      try {
        causalDevolucion = retrieveCausalDevolucionData(request);
        request.setAttribute("causalDevolucion", causalDevolucion);
        notasContablesManager.addCausalDevolucion(causalDevolucion, codigoUsuario);
        nextPage = 0;
      } catch (Exception le_e) {
        errorMessage = getError(le_e.getMessage());
        nextPage = 1;
      }
    } else if (action.equals("update")) {
      try {
        causalDevolucion = retrieveCausalDevolucionData(request);
        request.setAttribute("causalDevolucion", causalDevolucion);
        notasContablesManager.updateCausalDevolucion(causalDevolucion, codigoUsuario);
        nextPage = 0;
      } catch (Exception le_e) {
        errorMessage = getError(le_e.getMessage());
        nextPage = 1;
      }
    } else if (action.equals("delete")) {
      try {
        notasContablesManager.deleteCausalDevolucion(retrieveCausalDevolucionData(request), codigoUsuario);
      } catch (Exception le_e) {
        errorMessage = le_e.getMessage();
      }
      nextPage = 0;
    } else if (action.equals("changeState")) {
      try {
        notasContablesManager.changeEstadoCausalDevolucion(notasContablesManager.getCausalDevolucion(retrieveCausalDevolucionData(request)), codigoUsuario);
      } catch (Exception le_e) {
        errorMessage = le_e.getMessage();
      }
      nextPage = 0;
    } else {
      nextPage = 0;
    }

    // Validando Autenticacion
    if (codigoUsuario == 0) {
      nextPage = 2;
    }

    // Llamando a la Pagina Segun Logica...
    switch (nextPage) {
      // ListView
      case 0: 
        try {
          request.setAttribute("causalesDevolucion", notasContablesManager.getCausalesDevolucion());
        } catch (Exception le_e) {
          errorMessage = le_e.getMessage();
        }
        nextPageURL = cs_LIST_VIEW;
        break;
      // FormView
      case 1: 
        nextPageURL = cs_FORM_VIEW;
        break;
      // LoginView
      case 2: 
        nextPageURL = cs_LOGIN_VIEW;
        break;
      // ListView Search
      case 3: 
        try {
          request.setAttribute("causalesDevolucion", notasContablesManager.searchCausalDevolucion(getParameterStringUpper(request, "fldPalabraClave")));
        } catch (Exception le_e) {
          errorMessage = getError(le_e.getMessage());
        }
        nextPageURL = cs_LIST_VIEW;
        break;
    }

    // Catapultando a la Pagina JSP...
    request.setAttribute("errorMessage", errorMessage);
    getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
  }

}
