/*
 * Handles administration of Tema records and their linked taxes and products. Every GET or POST
 * goes to processRequest, which reads fldAction and runs one branch that picks a page code from 0
 * to 5. A switch then loads the data that page needs and forwards to its JSP. Requests with no
 * user code in the session always end on the login view. The session attribute conceptoActual is
 * set by the "list" action and is read by pages 2 and 5, so a concepto must be listed before any
 * action that lands on the tema list.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.CuentaCOD;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TemaProducto;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet para administrar la entidad Temas
 */
public class TemaServlet extends HttpServlet {
    
    private static final long serialVersionUID = 1L;

    /**
     * Created once per servlet instance, so every request the container routes to this instance
     * shares the same access bean for Tema, Concepto, Impuesto and CuentaCOD calls.
     */
    private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();

    /**
     * Used for PUC account lookups during add and update, and for the divisas and productos lists
     * that the form page needs.
     */
    private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

    // Ubicacion de los componentes de la aplicación Web

    private String cs_INIT_VIEW = "/pages/TemaConceptoListView.jsp";

    /**
     * Reached when nextPage is 3, by formNew, by formExist, and by any add or update that fails.
     */
    private String cs_FORM_VIEW = "/pages/TemaFormView.jsp";

    /**
     * Shows the temas of the concepto stored in the session, and is used by pages 2 and 5.
     */
    private String cs_LIST_VIEW = "/pages/TemaListView.jsp";

    /**
     * Shown whenever the session holds no user code (page 4).
     */
    private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

    /**
     * Metodo que obtiene un entero proveniente de los parametros
     * de la interfaz Web.
     * 
     * @param request
     * @param fieldName
     * @return
     */
    private int getParameterInt(HttpServletRequest request, String fieldName) {

        // A missing or empty parameter yields 0, which is how absent codes become 0 (for example,
        // codigo on a new tema). A non-numeric value such as "12a" makes the Integer constructor
        // throw NumberFormatException to the caller.
        return ((request.getParameter(fieldName) != null) && !(request.getParameter(fieldName).equals(""))) ? (new Integer(
            request.getParameter(fieldName))).intValue()
            : (new Integer(0)).intValue();
    }

    /**
     * Metodo que obtiene una cadena proveniente de los parametros
     * de la interfaz Web, o una cadena vacia si no existe.
     * 
     * @param request
     * @param fieldName
     * @return
     */
    private String getParameterString(HttpServletRequest request, String fieldName) {

        // Returns "" instead of null, so callers can call equals without a null check. A present
        // value is returned unchanged.
        return (request.getParameter(fieldName) == null) ? "" : request.getParameter(fieldName);
    }

    /**
     * Metodo que obtiene una cadena normalizada proveniente
     * de los parametros de la interfaz Web.
     * 
     * @param request
     * @param fieldName
     * @return
     */
    private String getParameterStringUpper(HttpServletRequest request, String fieldName) {

        // The value is normalized by StringUtils.getStringNormalized, and a missing parameter
        // gives "". Most Tema text fields and the search keywords pass through here.
        return (request.getParameter(fieldName) == null) ? "" : StringUtils
            .getStringNormalized(request.getParameter(fieldName));
    }

    /**
     * Metodo que obtiene una fecha proveniente
     * de los parametros de la interfaz Web.
     * 
     * @param request
     * @param fieldName
     * @param formatDate
     * @return
     */
    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {

        // A missing parameter yields the date from DateUtils.getSQLDate() rather than null.
        // Otherwise the text is parsed with the given format and converted to a SQL date.
        return (request.getParameter(fieldName) == null) ? DateUtils.getSQLDate() : DateUtils
            .getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
    }

    /**
     * Metodo que retorna un mensaje de error correspondiente al
     * codigo de error generado por la capa de negocio.
     * 
     * @param errorMessage
     * @return
     */
    private String getError(String errorMessage) {

        String codigo = "";
        String mensaje = "";

        try {

            // The key is the text before the first colon. For example, "E01: detalle" looks up
            // "Tema.E01". With no colon, indexOf returns -1 and substring throws, so the raw
            // message is returned. The same happens for a null message or a failed lookup.
            codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
            mensaje = Messages.getString("Tema." + codigo);
        } catch (Exception e) {
            mensaje = errorMessage;
        }

        return mensaje;
    }

    public TemaServlet() {

        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // GET and POST take the same path, so the action and its fields may arrive in the query
        // string or in a form body.
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    private Concepto retrieveConceptoData(HttpServletRequest request) throws ServletException,
        IOException {

        Concepto row = new Concepto();

        // Only the code is copied, which is all that getConcepto needs in the "list" action.
        row.setCodigo(getParameterInt(request, "fldCodigo"));

        return row;
    }

    /**
     * Metodo que recibe los datos provenientes de la interfaz Web a
     * partir de los parametros de la peticion.
     * 
     * @param request
     * @return
     */
    private Tema retrieveTemaData(HttpServletRequest request) throws ServletException, IOException {

        // Builds a Tema from the form fields: both codes default to 0, the text fields are
        // normalized, and only fldEstado is taken raw. formExist, delete and changeState also call
        // this method, though they depend mainly on the codigo.
        Tema row = new Tema();

        row.setCodigo(getParameterInt(request, "fldCodigo"));
        row.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
        row.setNombre(getParameterStringUpper(request, "fldNombre"));
        row.setActivar(getParameterStringUpper(request, "fldActivar"));
        row.setPartidaContable(getParameterStringUpper(request, "fldPartidaContable"));
        row.setNaturaleza1(getParameterStringUpper(request, "fldNaturaleza1"));
        row.setReferencia1(getParameterStringUpper(request, "fldReferencia1"));
        row.setTercero1(getParameterStringUpper(request, "fldTercero1"));
        row.setContrato1(getParameterStringUpper(request, "fldContrato1"));
        row.setRiesgoOperacional(getParameterStringUpper(request, "fldRiesgoOperacional"));
        row.setContraPartidaContable(getParameterStringUpper(request, "fldContraPartidaContable"));
        row.setNaturaleza2(getParameterStringUpper(request, "fldNaturaleza2"));
        row.setReferencia2(getParameterStringUpper(request, "fldReferencia2"));
        row.setTercero2(getParameterStringUpper(request, "fldTercero2"));
        row.setContrato2(getParameterStringUpper(request, "fldContrato2"));
        row.setObligatorio(getParameterStringUpper(request, "fldObligatorio"));
        row.setTipoDivisa(getParameterStringUpper(request, "fldTipoDivisa"));
        row.setEstado(getParameterString(request, "fldEstado"));

        return row;
    }

    /**
     * Metodo que recibe los datos provenientes de la interfaz Web a
     * partir de los parametros de la peticion.
     * 
     * @param request
     * @param impuestos
     * @return
     */
    private Collection retrieveTemaImpuestoData(HttpServletRequest request, Collection impuestos)
        throws ServletException, IOException {

        // Only impuestos listed in the given collection are checked. For each one, the method
        // reads a checkbox named fldImpuesto plus its code, and only the value "S" selects it. For
        // example, impuesto 7 with fldImpuesto7=S yields a TemaImpuesto with codigoImpuesto 7. A
        // null or empty collection gives an empty list, never null.
        Impuesto impuesto = new Impuesto();
        ArrayList impuestosTema = new ArrayList();
        TemaImpuesto row = new TemaImpuesto();
        String aux = "";
        int count = 0;

        if ((impuestos != null) && (impuestos.size() != 0)) {

            Iterator itImpuestos = impuestos.iterator();
            while (itImpuestos.hasNext()) {

                impuesto = (Impuesto) itImpuestos.next();
                aux = getParameterString(request, "fldImpuesto" + String.valueOf(impuesto.getCodigo()));
                if ((aux != null) && (aux.equals("S"))) {

                    row = new TemaImpuesto();
                    row.setCodigoImpuesto(impuesto.getCodigo());
                    impuestosTema.add(row);
                }
            }

            return impuestosTema;
        } else {

            return impuestosTema;
        }
    }

    /**
     * Metodo que recibe los datos provenientes de la interfaz Web a
     * partir de los parametros de la peticion.
     * 
     * @param request
     * @return
     */
    private Collection retrieveTemaProductoData(HttpServletRequest request) throws ServletException,
        IOException {

        ArrayList productosTema = new ArrayList();
        TemaProducto row = new TemaProducto();
        String aux = "";
        int count = 0;

        // getParameterValues returns every value of the multi-valued fldProductos field, or null
        // when none is sent. Each value becomes one TemaProducto in submission order, and repeated
        // values are kept.
        String[] datos = request.getParameterValues("fldProductos");

        if ((datos != null) && (datos.length != 0)) {

            for (count = 0; count < datos.length; count++) {

                row = new TemaProducto();
                row.setCodigoProducto(datos[count]);
                productosTema.add(row);
            }

            return productosTema;
        } else {

            return productosTema;
        }
    }

    /**
     * Metodo que procesa la petición Web.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // These locals outlive the action branch: in page 2, tema and concepto are read again, so
        // what a branch leaves in them reaches the switch.
        Tema tema = new Tema();
        PUC puc = new PUC();
        CuentaCOD cuentaCOD = new CuentaCOD();
        Concepto concepto = new Concepto();
        Impuesto impuesto = new Impuesto();

        boolean indValida = false;

        String errorMessage = "";
        int nextPage = 0;
        String nextPageURL = "";

        // The action picks the branch. An empty or unknown action falls through to the last else
        // and shows the init view.
        String action = getParameterString(request, "fldAction");
        String option = getParameterString(request, "fldOption");

        HttpSession session = request.getSession();
        int codigoUsuario = 0;
        try {
            // A missing attribute gives null, and unboxing it throws. The exception is caught and
            // leaves 0, which stands for "not logged in" throughout this method.
            codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
        } catch (Exception e) {
            codigoUsuario = 0;
        }

        request.setAttribute("option", option);
        // The paging position is echoed to the view, defaulting to "1" when absent.
        request.setAttribute("fldPage",
            (getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(
                request, "fldPage")));

        // Unauthenticated requests skip every action, so no business call is made for them.
        if (codigoUsuario == 0) {

            nextPage = 4;
        }

        else if (action.equals("init")) {

            nextPage = 0;
        }

        else if (action.equals("search")) {

            nextPage = 1;
        }

        else if (action.equals("list")) {

            try {

                concepto = retrieveConceptoData(request);
                // The concepto fetched here is stored in the session. Pages 2 and 5 later cast and
                // dereference it outside any try, so those pages depend on this step having
                // succeeded earlier in the session.
                session.setAttribute("conceptoActual", notasContablesManager.getConcepto(concepto));

                nextPage = 2;
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
                // If the concepto cannot be loaded, control returns to the concepto search page
                // with the mapped message.
                nextPage = 1;
            }
        }

        else if (action.equals("searchTema")) {

            nextPage = 5;
        }

        else if (action.equals("formNew")) {

            // An empty Tema lets the form render blank fields for a new record.
            request.setAttribute("tema", new Tema());
            nextPage = 3;
        }

        else if (action.equals("formExist")) {

            try {

                tema = retrieveTemaData(request);
                // Existing products and taxes are loaded by the tema code so the form can show
                // them as selected. Any failure falls back to the tema list page.
                request.setAttribute("tema", notasContablesManager.getTema(tema));
                request.setAttribute("productosTema", notasContablesManager
                    .getProductosPorTema(tema.getCodigo()));
                request.setAttribute("impuestosTema", notasContablesManager
                    .getImpuestosPorTema(tema.getCodigo()));
                nextPage = 3;
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
                nextPage = 2;
            }
        }

        else if (action.equals("add")) {

            try {

                tema = retrieveTemaData(request);
                // The posted tema is put on the request before validation, so each failure path
                // that returns to the form (page 3) redisplays what the user typed.
                request.setAttribute("tema", tema);

                impuesto.setEstado("A");
                // Only active impuestos are fetched. They decide which fldImpuesto checkboxes
                // retrieveTemaImpuestoData will read when the tema is saved.
                Collection impuestos = notasContablesManager.getImpuestosPorEstado(impuesto);

                puc.setNumeroCuenta(tema.getPartidaContable());
                // The partida account is looked up in PUC. An empty description is treated as
                // "account not found".
                puc = cargaAltamiraManager.getPUC(puc);

                cuentaCOD = new CuentaCOD();
                cuentaCOD.setCuentaContable(tema.getPartidaContable());
                // A CuentaCOD with a nonzero code means the partida account has a COD mapping. The
                // check uses this only for tipo divisa L when tipoMoneda is not "0".
                cuentaCOD = notasContablesManager.getCuentaCODPorCuentaContable(cuentaCOD);

                // Rule for the partida: with tipo divisa L, tipoMoneda "0" passes, and any other
                // tipoMoneda passes only with a CuentaCOD. With E or M, tipoMoneda must be "1" or
                // "2". Any other tipo divisa fails. For example, L with tipoMoneda "1" and
                // CuentaCOD code 15 passes, while E with tipoMoneda "0" fails.
                if (!puc.getDescripcion().equals("")) {

                    indValida = false;
                    if (tema.getTipoDivisa().equals("L")) {

                        if (puc.getTipoMoneda().equals("0")) {

                            indValida = true;
                        } else {

                            if (cuentaCOD.getCodigo() != 0) {

                                indValida = true;
                            }
                        }
                    } else {

                        if (tema.getTipoDivisa().equals("E")) {

                            if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {

                                indValida = true;
                            }
                        } else {

                            if (tema.getTipoDivisa().equals("M") && (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2"))) {

                                indValida = true;
                            }
                        }
                    }

                    // The same rule is then applied to the contrapartida, reusing puc and
                    // cuentaCOD. Both must pass before anything is saved.
                    if (indValida) {

                        puc.setNumeroCuenta(tema.getContraPartidaContable());
                        puc = cargaAltamiraManager.getPUC(puc);

                        cuentaCOD = new CuentaCOD();
                        cuentaCOD.setCuentaContable(tema.getContraPartidaContable());
                        cuentaCOD = notasContablesManager.getCuentaCODPorCuentaContable(cuentaCOD);

                        if (!puc.getDescripcion().equals("")) {

                            indValida = false;
                            if (tema.getTipoDivisa().equals("L")) {

                                if (puc.getTipoMoneda().equals("0")) {

                                    indValida = true;
                                } else {

                                    if (cuentaCOD.getCodigo() != 0) {

                                        indValida = true;
                                    }
                                }
                            } else {

                                if (tema.getTipoDivisa().equals("E")) {

                                    if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {

                                        indValida = true;
                                    }
                                } else {

                                    if (tema.getTipoDivisa().equals("M") && (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2"))) {

                                        indValida = true;
                                    }
                                }
                            }

                            if (indValida) {

                                // The tax and product selections are gathered from the request
                                // only after both accounts pass. The tema is then saved with the
                                // session user's code, and success lands on the tema list, which
                                // reads conceptoActual.
                                notasContablesManager.addTema(tema, retrieveTemaImpuestoData(
                                    request, impuestos), retrieveTemaProductoData(request),
                                    codigoUsuario);

                                nextPage = 2;
                            } else {

                                // Each validation failure sets a fixed message and returns to the
                                // form. The case 3 lookups can later replace this message if one
                                // of them throws.
                                errorMessage = "La Contrapartida no permite afectaciones en el Tipo de Divisa seleccionado";
                                nextPage = 3;
                            }

                        } else {

                            errorMessage = "La Contrapartida contable no es una cuenta válida";
                            nextPage = 3;
                        }

                    } else {

                        errorMessage = "La Partida no permite afectaciones en el Tipo de Divisa seleccionado";
                        nextPage = 3;
                    }

                } else {

                    errorMessage = "La Partida contable no es una cuenta válida";
                    nextPage = 3;
                }

            } catch (Exception e) {

                // Business-layer failures are mapped through getError and return to the form with
                // the posted data.
                errorMessage = getError(e.getMessage());
                nextPage = 3;
            }
        }

        else if (action.equals("update")) {

            try {

                // Update repeats the add branch step for step and differs only in calling
                // updateTema. Any change to the account rule has to be made in both branches.
                tema = retrieveTemaData(request);
                request.setAttribute("tema", tema);

                impuesto.setEstado("A");
                Collection impuestos = notasContablesManager.getImpuestosPorEstado(impuesto);

                puc.setNumeroCuenta(tema.getPartidaContable());
                puc = cargaAltamiraManager.getPUC(puc);

                cuentaCOD = new CuentaCOD();
                cuentaCOD.setCuentaContable(tema.getPartidaContable());
                cuentaCOD = notasContablesManager.getCuentaCODPorCuentaContable(cuentaCOD);

                if (!puc.getDescripcion().equals("")) {

                    indValida = false;
                    if (tema.getTipoDivisa().equals("L")) {

                        if (puc.getTipoMoneda().equals("0")) {

                            indValida = true;
                        } else {

                            if (cuentaCOD.getCodigo() != 0) {

                                indValida = true;
                            }
                        }
                    } else {

                        if (tema.getTipoDivisa().equals("E")) {

                            if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {

                                indValida = true;
                            }
                        } else {

                            if (tema.getTipoDivisa().equals("M") && (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2"))) {

                                indValida = true;
                            }
                        }
                    }

                    if (indValida) {

                        puc.setNumeroCuenta(tema.getContraPartidaContable());
                        puc = cargaAltamiraManager.getPUC(puc);

                        cuentaCOD = new CuentaCOD();
                        cuentaCOD.setCuentaContable(tema.getContraPartidaContable());
                        cuentaCOD = notasContablesManager.getCuentaCODPorCuentaContable(cuentaCOD);

                        if (!puc.getDescripcion().equals("")) {

                            indValida = false;
                            if (tema.getTipoDivisa().equals("L")) {

                                if (puc.getTipoMoneda().equals("0")) {

                                    indValida = true;
                                } else {

                                    if (cuentaCOD.getCodigo() != 0) {

                                        indValida = true;
                                    }
                                }
                            } else {

                                if (tema.getTipoDivisa().equals("E")) {

                                    if (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2")) {

                                        indValida = true;
                                    }
                                } else {

                                    if (tema.getTipoDivisa().equals("M") && (puc.getTipoMoneda().equals("1") || puc.getTipoMoneda().equals("2"))) {

                                        indValida = true;
                                    }
                                }
                            }

                            if (indValida) {

                                notasContablesManager.updateTema(tema, retrieveTemaImpuestoData(
                                    request, impuestos), retrieveTemaProductoData(request),
                                    codigoUsuario);

                                nextPage = 2;
                            } else {

                                errorMessage = "La Contrapartida no permite afectaciones en el Tipo de Divisa seleccionado";
                                nextPage = 3;
                            }

                        } else {

                            errorMessage = "La Contrapartida contable no es una cuenta válida";
                            nextPage = 3;
                        }

                    } else {

                        errorMessage = "La Partida no permite afectaciones en el Tipo de Divisa seleccionado";
                        nextPage = 3;
                    }

                } else {

                    errorMessage = "La Partida contable no es una cuenta válida";
                    nextPage = 3;
                }

            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
                nextPage = 3;
            }
        }

        else if (action.equals("delete")) {

            try {

                // The delete uses the posted fields and the session user's code. Success and
                // failure both end on the tema list, and a failure carries its mapped message.
                notasContablesManager.deleteTema(retrieveTemaData(request), codigoUsuario);
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
            }

            nextPage = 2;
        }

        else if (action.equals("changeState")) {

            try {

                // The stored tema is read back with getTema before calling changeEstadoTema, so
                // that call receives the record as stored rather than the posted fldEstado.
                notasContablesManager.changeEstadoTema(notasContablesManager.getTema(retrieveTemaData(request)), codigoUsuario);
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
            }

            nextPage = 2;
        }

        else {

            nextPage = 0;
        }

        // Whatever page a branch picked, a request without a user code goes to the login view.
        if (codigoUsuario == 0) {
            nextPage = 4;
        }

        // Each page code loads only the data its view needs and sets the JSP to forward to.
        switch (nextPage) {

        case 0:

            // Only active conceptos are listed on the init page.
            concepto.setEstado("A");

            try {

                request.setAttribute("conceptos", notasContablesManager.getConceptosPorEstado(concepto));
            } catch (Exception e) {
                // Cases 0, 2 and 3 keep the raw exception text, while cases 1 and 5 pass it
                // through getError.
                errorMessage = e.getMessage();
            }

            nextPageURL = cs_INIT_VIEW;
            break;

        case 1:

            try {

                // Conceptos are searched by the normalized keyword, limited to estado "A".
                request.setAttribute("conceptos", notasContablesManager.searchConcepto(
                    getParameterStringUpper(request, "fldPalabraClave"), "A"));
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
            }

            nextPageURL = cs_INIT_VIEW;
            break;

        case 2:

            // This line sits outside the try, so a missing conceptoActual is not caught here. It
            // overwrites the codigoConcepto of whatever tema the action left, and the temas are
            // then listed for that concepto.
            tema.setCodigoConcepto(((Concepto) session.getAttribute("conceptoActual")).getCodigo());
            try {

                request.setAttribute("temas", notasContablesManager.getTemasPorConcepto(tema));
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            nextPageURL = cs_LIST_VIEW;
            break;

        case 3:

            try {

                // The three form lookups each have their own try, so one failure does not stop the
                // others. Since errorMessage is overwritten each time, only the last failure's
                // text survives, and it replaces any message set by the action branch.
                request.setAttribute("divisas", cargaAltamiraManager.getDivisas());
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            try {

                request.setAttribute("productos", cargaAltamiraManager.getProductos());
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            impuesto.setEstado("A");
            try {

                // Active impuestos feed the form's tax checkboxes, whose names match what
                // retrieveTemaImpuestoData reads.
                request.setAttribute("impuestos", notasContablesManager.getImpuestosPorEstado(impuesto));
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            nextPageURL = cs_FORM_VIEW;
            break;

        case 4:

            nextPageURL = cs_LOGIN_VIEW;
            break;

        case 5:

            try {

                // Temas are searched within the concepto stored in the session, using the
                // normalized keyword.
                request.setAttribute("temas", notasContablesManager.searchTema(
                    ((Concepto) session.getAttribute("conceptoActual")).getCodigo(),
                    getParameterStringUpper(request, "fldPalabraClave")));
            } catch (Exception e) {

                errorMessage = getError(e.getMessage());
            }

            nextPageURL = cs_LIST_VIEW;
            break;
        }

        // Always set, and left as "" when nothing failed, so the views can read it without a null
        // check.
        request.setAttribute("errorMessage", errorMessage);

        // A forward rather than a redirect keeps the request attributes set above visible to the
        // JSP.
        getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
    }
}
