package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.carga.dto.Sucursal;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Description:  Servlet que realiza el manejo de la logica para la 
 *               atencion de la Entidad "Centro Destino"
 */
public class CentroDestinoServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * Servicios y paginas de destino
   */
  private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
  private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
  private String cs_FORM_VIEW = "/pages/CentroDestinoFormView.jsp";
  private String cs_LIST_VIEW = "/pages/CentroDestinoListView.jsp";
  private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

  /**
   * Metodo para recuperar el valor de un parametro Integer del Request.
   * @param request La Interfaz del Objeto que Thread hereda, el cual suministra la informacion de la peticion del usuario y brinda metodos para obtener valores de parametros, atributos y los archivos de contenido.
   * @param fieldName El valor del Parametro.
   * @return El valor del Parametro.
   */
  private int getParameterInt(HttpServletRequest request, String fieldName) {
    // A missing or empty parameter gives 0; non-numeric text throws NumberFormatException.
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
    // Only a missing parameter falls back to the no-argument DateUtils.getSQLDate(); an empty one
    // is still parsed with formatDate.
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

    // The code is the text before the first ':', looked up under the key "PUC.<code>". For "E01:
    // x" the key is "PUC.E01". With no ':' or a failed lookup, the original message is returned.
    try {
      codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
      mensaje = Messages.getString("PUC." + codigo);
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

  /**
   * Metodo para Generar el Valor para la Persistencia de datos.
   */
  private String mergeData(String[] dato){
    String aux = "";
    int count = 0;
    // Values are joined with no separator; null input yields "".
    if(dato != null) {
      for(count=0 ; count<dato.length ; count++){
        aux = aux + dato[count];
      }
      return aux;
    } else {
      return aux;
    }
  }  
  
	/**
     * Metodo para Generar el Valor para la Persistencia de datos.
     */
  private Collection retrievePUCData(HttpServletRequest request) throws ServletException, IOException {
    ArrayList pucs = new ArrayList();
    PUC row = new PUC();
    int count = 0;

    String[] cuenta = request.getParameterValues("fldCuenta");
    String[] tipoCentro = request.getParameterValues("fldTipoCentro");
    String indicadorCentro = request.getParameter("fldIndicador");
    String[] centrosAutorizados = request.getParameterValues("fldCentrosDestino");

    // One row is built per submitted account. Every row gets the same center type, indicator and
    // authorized centers from the form.
    for(count=0 ; count<cuenta.length ; count++){
      row = new PUC();
      row.setNumeroCuenta(cuenta[count]);
      try {
        // A failed lookup is ignored, so the row keeps only its account number plus the form
        // values.
        row = cargaAltamiraManager.getPUC(row);
      } catch (Exception e) {
      }
      row.setTipoCentroDestinoAutorizado(mergeData(tipoCentro));
      row.setIndicadorCentroDestino(indicadorCentro);
      row.setCentrosDestinoAutorizados(mergeData(centrosAutorizados));
      pucs.add(row);
    }
    return pucs;
  }
  
  /**
   * Verifica que las cuentas seleccionadas tengan la misma configuracion de
   * tipo de centro, indicador y centros autorizados.
   */
private boolean validatePUCData(HttpServletRequest request) throws ServletException, IOException {
  String tipoCentro = "";
  String indicadorCentro = "";
  String centrosAutorizados = "";
  PUC row = new PUC();
  int count = 0;
  boolean indValido = true;

  String[] cuenta = request.getParameterValues("fldCuentaSeleccionada");

  // The first account sets the reference values, with null read as "". Each later account must
  // match all three values, and the loop stops at the first mismatch.
  for(count = 0 ; count < cuenta.length ; count++){
    row = new PUC();  
    row.setNumeroCuenta(cuenta[count].trim());
    
    try {
      row = cargaAltamiraManager.getPUC(row);
    } catch (Exception e) {
      // A failed lookup aborts the whole check rather than counting as a mismatch.
      throw new ServletException(e.getMessage());
    }
    if(count != 0){
      if(!tipoCentro.equals(row.getTipoCentroDestinoAutorizado())){
        indValido = false;
      }
      if(!indicadorCentro.equals(row.getIndicadorCentroDestino())){
        indValido = false;
      }
      if(!centrosAutorizados.equals(row.getCentrosDestinoAutorizados())){
        indValido = false;
      }
    }else{
      tipoCentro = row.getTipoCentroDestinoAutorizado() != null ? row.getTipoCentroDestinoAutorizado() : "";
      indicadorCentro = row.getIndicadorCentroDestino() != null ? row.getIndicadorCentroDestino() : "";
      centrosAutorizados = row.getCentrosDestinoAutorizados() != null ? row.getCentrosDestinoAutorizados() : "";
    }
    if(!indValido)break;
  }

  return indValido;
}

/**
 * Obtiene las sucursales a partir de la cadena de codigos de 4 digitos,
 * omitiendo los codigos "0000".
 */
public Collection getSucursalesPUC(String codigosSucursales) throws RemoteException, NamingException, CreateException, SQLException {
  ArrayList sucursales = new ArrayList();
  Sucursal sucursal = new Sucursal();

  String codigoSucursal = "";


  if(codigosSucursales != null){
    // Blanks become '0' before the split, so a blank-padded slot turns into "0000" and is skipped.
    codigosSucursales = StringUtils.insertSplit(StringUtils.replace(codigosSucursales," ", "0"), "-", 4);


    // Each pass reads a 4-character code, then drops 5 characters (the code plus one separator).
    // For "0012-0000-0345" it looks up 0012 and 0345 and skips 0000.
    while (codigosSucursales.length() > 0) {
      codigoSucursal = codigosSucursales.substring(0, 4);
      if (!codigoSucursal.equals("0000")) {
        sucursal = new Sucursal();
        sucursal.setCodigo(codigoSucursal);
        sucursal = cargaAltamiraManager.getSucursal(sucursal);
        sucursales.add(sucursal);
      }
      try {
        // If 4 or fewer characters remain, substring(5) throws and the remainder is cleared, which
        // ends the loop.
        codigosSucursales = codigosSucursales.substring((5));
      } catch (Exception le_e) {
        codigosSucursales = "";
      }
    }
    return sucursales;
  }else {
    return sucursales;  
  }
}
  /**
   * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
   * 
   * Requests Parameters :
   *  - fldOption : Menu Option
   *  - fldAction : Indicates which action must be executed (list, search, formNew, formExist, update)
   *  - fldPage : Current page
   *  - fldPalabraClave : Search keyword
   *  
   * Request Attributes:
   *  - errorMessage : Error Message
   *  - puc : New PUC for the form
   *  - cuentasSeleccionadas : Selected accounts
   *  - centroDestino : PUC shown in the form
   *  - sucursalesCentroDestino : Authorized branches of the PUC
   *  - sucursales : List of branches
   *  - option : Menu Option
   *  - fldPage : Current page
   * 
   * Session Attributes:
   *  - centrosDestino : List of PUCs found
   *  - search : Search keyword
   * 
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException
   * @throws IOException
   */
  private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    PUC puc = new PUC();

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
    // A missing or non-Integer user attribute leaves the code at 0, which sends the request to the
    // login page.
    try {
      codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
    } catch (Exception le_e) {
      codigoUsuario = 0;
    }

    request.setAttribute("option", option);
    // The list page gets "1" when no page is posted.
    request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage")));

    //    Procesando Peticion de la Accion (action) ... 
    if (codigoUsuario == 0) {
      nextPage = 2;
    } else if (action.equals("list")) {
      nextPage = 0;
    } else if (action.equals("search")) {
      // The keyword is kept in session so "update" can rerun the same search afterwards.
      session.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
      nextPage = 3;
    } else if(action.equals("formNew")) {
      request.setAttribute("puc", new PUC());
      nextPage = 1;
    } else if(action.equals("formExist")) {
      try {
        // All selected accounts share one configuration, so the form can show the first account's
        // values for all of them.
        if(validatePUCData(request)){
          String[] cuentasSeleccionadas = request.getParameterValues("fldCuentaSeleccionada");
          request.setAttribute("cuentasSeleccionadas",cuentasSeleccionadas);
          puc.setNumeroCuenta(cuentasSeleccionadas[0]);
          puc = cargaAltamiraManager.getPUC(puc);
          request.setAttribute("centroDestino", puc);
          request.setAttribute("sucursalesCentroDestino", getSucursalesPUC(puc.getCentrosDestinoAutorizados()));
          nextPage = 1;
        }else {
          errorMessage = "Las cuentas que seleccione deben tener la misma configuración para Tipo Centro Autorizado, Indicador, Centros Autorizados";
          nextPage = 0;
        }  
      } catch (Exception le_e) {
        errorMessage = getError(le_e.getMessage());
        nextPage = 0;
      }
    } else if (action.equals("update")) {
      try {
        // On success the list is reloaded with the stored search. If the reload fails, the list
        // page is still shown, with the error message.
        cargaAltamiraManager.updatePUCs(retrievePUCData(request));
        try {
          session.setAttribute("centrosDestino", cargaAltamiraManager.searchPUC((String) session.getAttribute("search")));
        } catch (Exception le_e) {
          errorMessage = getError(le_e.getMessage());
        }
        nextPage = 0;
      } catch (Exception le_e) {
        errorMessage = getError(le_e.getMessage());
        // A failed update returns to the form, which reloads the branch list.
        nextPage = 1;
      }
    } else {
    session.setAttribute("centrosDestino", new ArrayList());
    session.setAttribute("search", "");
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
        nextPageURL = cs_LIST_VIEW;
        break;
      // FormView
      case 1: 
       try {
         request.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
        } catch (Exception le_e) {
         // This message is shown as is, without the getError lookup.
         errorMessage = le_e.getMessage();
        }
        nextPageURL = cs_FORM_VIEW;
        break;  
      // LoginView
      case 2: 
        nextPageURL = cs_LOGIN_VIEW;
        break;
      // ListView Search
      case 3: 
        try {
          session.setAttribute("centrosDestino", cargaAltamiraManager.searchPUC(getParameterStringUpper(request, "fldPalabraClave")));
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
