/*
 * Serves the accounting-note consultation screens. Every GET or POST goes to processRequest, which
 * checks that the session holds a user code and branches on fldAction. It then loads data through
 * the two session access beans into request and session attributes and forwards to one of six JSP
 * views. The formExist action stores the note's instance, note, per-tema data and totals in the
 * session, and formExistTema later reads the "temasConcepto" list that formExist stored, so
 * formExist must run first in the same session. For cross-type notes, getTotalesNotaCruce and
 * addTotalCruce build signed totals per currency, and caught errors reach the view as
 * "errorMessage", some of them translated by getError.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.NotaContableCrucePartidaPendiente;
import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.NotaContableTemaImpuesto;
import com.torleren.bbva.notascontables.dto.NotaContableTotal;
import com.torleren.bbva.notascontables.dto.Observacion;
import com.torleren.bbva.notascontables.dto.RiesgoOperacional;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TipoEvento;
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

public class ConsultarNotaContableServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Both access beans are created once per servlet instance and shared by every request that
     * instance serves.
     */
    private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
    private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
    /**
     * View paths chosen by the nextPage switch at the end of processRequest: 0 init, 1 list, 2
     * register form, 21 cross form, 3 instance detail, 4 login.
     */
    private String cs_INIT_VIEW = "/pages/ConsultarNotaContableInitView.jsp";
    private String cs_FORM_REGISTRO_VIEW = "/pages/ConsultarNotaContableRegistroFormView.jsp";
    private String cs_FORM_CRUCE_VIEW = "/pages/ConsultarNotaContableCruceFormView.jsp";
    private String cs_LIST_VIEW = "/pages/ConsultarNotaContableListView.jsp";
    private String cs_DETAIL_VIEW = "/pages/ConsultarNotaContableInstanciaListView.jsp";
    private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

    /**
     * Returns 0 when the parameter is absent or empty, so callers cannot tell a missing field from
     * an explicit zero. Otherwise it parses with the Integer constructor: "12" gives 12, and a
     * non-numeric value such as "abc" throws NumberFormatException to the caller.
     */
    private int getParameterInt(HttpServletRequest request, String fieldName) {
        return (request.getParameter(fieldName) == null || request.getParameter(fieldName).equals("") ? (new Integer(0)).intValue() : (new Integer(request.getParameter(fieldName))).intValue());
    }

    /**
     * An absent parameter becomes the empty string; a present value is passed through
     * StringUtils.getStringNormalized.
     */
    private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
        return (request.getParameter(fieldName) == null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName)));
    }

    /**
     * Maps an absent parameter to "", so callers can call equals without a null check.
     */
    private String getParameterString(HttpServletRequest request, String fieldName) {
        return (request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName));
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
     * response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
     * response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
        return (request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate)));
    }

    /**
     * Turns an exception message into display text. The text before the first colon is the key
     * suffix, so "E01: detalle" looks up "ConsultarNotaContable.E01". With no colon, indexOf gives
     * -1 and substring throws. With a null message, substring also throws. In either case, or if
     * the lookup itself throws, the raw message is returned unchanged, and that is null for a null
     * message.
     */
    private String getError(String errorMessage) {
        String codigo = "";
        String mensaje = "";
        try {
            codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
            mensaje = Messages.getString("ConsultarNotaContable." + codigo);
        } catch (Exception e) {
            mensaje = errorMessage;
        }
        return mensaje;
    }

    /**
     * Adds one pending item to the running per-currency totals and returns the same list after
     * changing it in place. Debit ("D") items subtract and every other nature adds. For example,
     * with totals [USD 100], a USD debit of 30 leaves USD 70, while an EUR item of nature "C" and
     * amount 50 appends EUR 50.
     */
    private ArrayList addTotalCruce(ArrayList totalesNota, NotaContableCrucePartidaPendiente partidaPendiente) {
        NotaContableTotal totalNotaContable = new NotaContableTotal();
        int count = 0;
        boolean indExisteDivisa = false;

        // Linear search by currency code. When it stops on a match, count is the index of that
        // total, and it is reused below by set.
        while (count < totalesNota.size() && !indExisteDivisa) {
            totalNotaContable = (NotaContableTotal) totalesNota.get(count);
            if (totalNotaContable.getCodigoDivisa().equals(partidaPendiente.getDivisa())) {
                indExisteDivisa = true;
            } else {
                count++;
            }
        }
        if (indExisteDivisa) {
            if (partidaPendiente.getNaturaleza().equals("D")) {
                totalNotaContable.setTotal(totalNotaContable.getTotal() - partidaPendiente.getImporte());
            } else {
                totalNotaContable.setTotal(totalNotaContable.getTotal() + partidaPendiente.getImporte());
            }
            // The total object was already changed through its setter; set stores it back at the
            // same index.
            totalesNota.set(count, totalNotaContable);
        } else {
            // A new currency gets a fresh total object appended at the end, so currencies keep the
            // order in which they first appear among the items.
            totalNotaContable = new NotaContableTotal();
            totalNotaContable.setCodigoDivisa(partidaPendiente.getDivisa());
            if (partidaPendiente.getNaturaleza().equals("D")) {
                // A debit that opens a currency starts negative, matching the subtraction used for
                // existing totals.
                totalNotaContable.setTotal(partidaPendiente.getImporte() * -1);
            } else {
                totalNotaContable.setTotal(partidaPendiente.getImporte());
            }
            totalesNota.add(totalNotaContable);
        }
        return totalesNota;
    }

    /**
     * Folds every selected pending item into a new totals list, one entry per distinct currency.
     * An empty input gives an empty list.
     */
    private ArrayList getTotalesNotaCruce(ArrayList partidasSeleccionadas) {
        ArrayList totalesNota = new ArrayList();
        NotaContableCrucePartidaPendiente partidaPendiente = new NotaContableCrucePartidaPendiente();
        for (int count = 0; count < partidasSeleccionadas.size(); count++) {
            partidaPendiente = (NotaContableCrucePartidaPendiente) partidasSeleccionadas.get(count);
            totalesNota = addTotalCruce(totalesNota, partidaPendiente);
        }
        return totalesNota;
    }

    /**
     * Only the instance code from fldCodigo is filled in; it serves as the lookup key for
     * getInstancia and for the activity list in viewDetail.
     */
    private Instancia retrieveInstanciaData(HttpServletRequest request) throws ServletException, IOException {
        Instancia row = new Instancia();
        row.setCodigo(getParameterInt(request, "fldCodigo"));
        return row;
    }

    /**
     * The timestamp is taken when the row is built, not read from the request. The instance, user
     * and state fields come from form parameters, with 0 or "" when they are absent.
     */
    private ActividadRealizada retrieveActividadRealizadaData(HttpServletRequest request) throws ServletException, IOException {
        ActividadRealizada row = new ActividadRealizada();
        row.setFechaHora(DateUtils.getTimestamp());
        row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
        row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuarioActual"));
        row.setEstado(getParameterStringUpper(request, "fldEstado"));
        return row;
    }

    /**
     * Builds a note key from the form: code, concept and event type are parsed as ints, defaulting
     * to 0, and the origin branch is kept as text.
     */
    private NotaContable retrieveNotaContableData(HttpServletRequest request) throws ServletException, IOException {
        NotaContable row = new NotaContable();
        row.setCodigo(getParameterInt(request, "fldCodigo"));
        row.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
        row.setCodigoSucursalOrigen(getParameterString(request, "fldCodigoSucursalOrigen"));
        row.setCodigoTipoEvento(getParameterInt(request, "fldCodigoTipoEvento"));
        return row;
    }

    /**
     * Runs in three stages: it resolves the user and sets common request attributes, then branches
     * on fldAction to load data and pick a nextPage code, then maps that code to a view and
     * forwards. Branch errors are caught and stored in errorMessage, so the forward always happens
     * with that attribute set.
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Declaracion de variables de aplicacion
        ArrayList instancias = new ArrayList();
        Instancia instanciaRow = new Instancia();
        Observacion observacionRow = new Observacion();
        Anexo anexoRow = new Anexo();
        ActividadRealizada actividadRealizadaRow = new ActividadRealizada();
        NotaContable notaContable = new NotaContable();
        Concepto concepto = new Concepto();
        Collection temas = new ArrayList();
        Tema tema = new Tema();
        TipoEvento tipoEvento = new TipoEvento();
        Collection impuestosTema = new ArrayList();
        TemaImpuesto impuestoTema = new TemaImpuesto();
        ArrayList temasNotaContable = new ArrayList();
        ArrayList temasNotaContableCancelar = new ArrayList();
        NotaContableTema temaNotaContable = new NotaContableTema();
        NotaContableTema temaNotaContableCancelar = new NotaContableTema();
        ArrayList impuestosTemasNotaContable = new ArrayList();
        NotaContableTemaImpuesto impuestoTemaNotaContable = new NotaContableTemaImpuesto();
        Impuesto impuesto = new Impuesto();
        RiesgoOperacional riesgoOperacional = new RiesgoOperacional();
        ArrayList totalesNota = new ArrayList();
        NotaContableTotal totalNotaContable = new NotaContableTotal();
        ArrayList anexosTema = new ArrayList();
        Anexo anexoTema = new Anexo();
        Anexo anexoTemaCancelar = new Anexo();
        Cliente cliente = new Cliente();
        Tercero tercero = new Tercero();
        Contrato contrato = new Contrato();

        String errorMessage = "";
        int nextPage = 0;
        String nextPageURL = "";
        String action = getParameterString(request, "fldAction");
        String option = getParameterString(request, "fldOption");
        String optionTema = getParameterString(request, "fldOptionTema");

        HttpSession session = request.getSession();
        int codigoUsuario = 0;

        try {
            // A missing attribute fails when unboxed and a value of another type fails the cast;
            // either way the catch leaves the user code at 0, which sends the request to the login
            // view.
            codigoUsuario = (Integer) session.getAttribute("fldCodigoUsuarioNC");
        } catch (Exception e) {
            codigoUsuario = 0;
        }

        request.setAttribute("indiceTema", getParameterString(request, "fldIndiceTema"));
        request.setAttribute("option", option);
        request.setAttribute("optionTema", optionTema);
        // fldPage defaults to "1" for every action; the "list" action below replaces it with the
        // raw parameter, which can be empty.
        request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage")));

        if (codigoUsuario == 0) {
            nextPage = 4;
        } else if (action.equals("init")) {
            nextPage = 0;
        } else if (action.equals("list")) {
            request.setAttribute("fldPage", getParameterString(request, "fldPage"));
            nextPage = 1;
        } else if (action.equals("formExist")) {
            // The instance code comes from fldCodigo, and the instance's note code leads to the
            // note. The note type then picks register data ("R", form view 2) or cross data ("C",
            // form view 21). Any other type, or an exception thrown before a nextPage assignment,
            // leaves nextPage at 0 and shows the init view.
            try {
                //Carga los datos de la instancia seleccionada
                instanciaRow = notasContablesManager.getInstancia(retrieveInstanciaData(request));
                session.setAttribute("instancia", instanciaRow);
                //Carga los datos de la nota contable de la instancia seleccionada
                notaContable.setCodigo(instanciaRow.getCodigoNotaContable());
                notaContable = notasContablesManager.getNotaContable(notaContable);
                session.setAttribute("notaContable", notaContable);
                if (notaContable.getTipoNota().equals("R")) {
                    //Carga los datos del concepto de la nota contable seleccionada
                    concepto.setCodigo(notaContable.getCodigoConcepto());
                    concepto = notasContablesManager.getConcepto(concepto);
                    session.setAttribute("conceptoSeleccionado", concepto);
                    //Carga las sucursales asociadas al concepto seleccionado
                    session.setAttribute("sucursales", cargaAltamiraManager.getSucursalesPorConcepto(concepto));
                    //Carga los temas asociados al concepto seleccionado
                    tema.setCodigoConcepto(notaContable.getCodigoConcepto());
                    tema.setEstado("A"); //Activo
                    // Only active temas of the note's concept are listed, and each one produces
                    // exactly one entry in temasConcepto in the order returned. Entries are looked
                    // up by note and tema, not taken from the note alone.
                    temas = notasContablesManager.getTemasPorConceptoYEstado(tema);
                    //Guarda los temas con sus impuestos
                    if (temas.size() != 0) {
                        Iterator itTemas = temas.iterator();
                        while (itTemas.hasNext()) {
                            tema = (Tema) itTemas.next();
                            temaNotaContable = new NotaContableTema();
                            //Carga los datos del tema asociado a la nota contable seleccionada
                            temaNotaContable = notasContablesManager.getTemaNotaContablePorNotaContableYTema(notaContable.getCodigo(), tema.getCodigo());
                            // A code of 0 means no stored tema row exists for this note. Setting
                            // the tema code still lets the form know which tema the blank entry
                            // belongs to.
                            if (temaNotaContable.getCodigoTema() == 0) {
                                temaNotaContable.setCodigoTema(tema.getCodigo());
                            }
                            //Carga los anexos de la nota contable seleccionada
                            anexoTema.setCodigoTema(temaNotaContable.getCodigo());
                            // The anexos, risk and tax lookups use the note-tema row's own code,
                            // which is not the tema code, while the list of applicable taxes comes
                            // from the tema code.
                            anexosTema = new ArrayList(notasContablesManager.getAnexosPorTema(anexoTema));
                            // Carga los datos del riesgo operativo del tema asociado a la nota contable seleccionada
                            riesgoOperacional = notasContablesManager.getRiesgoPorNotaContableYTemaNotaContable(notaContable.getCodigo(), temaNotaContable.getCodigo());
                            //Carga los impuestos de la nota contable seleccionada
                            impuestosTemasNotaContable = new ArrayList();
                            impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());
                            //Guarda los impuestos del tema
                            if (impuestosTema.size() != 0) {
                                Iterator itImpuestosTema = impuestosTema.iterator();
                                while (itImpuestosTema.hasNext()) {
                                    impuestoTema = (TemaImpuesto) itImpuestosTema.next();
                                    impuestoTemaNotaContable = new NotaContableTemaImpuesto();
                                    //Carga los datos del impuesto de la nota contable seleccionada
                                    impuestoTemaNotaContable = notasContablesManager.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(notaContable.getCodigo(), temaNotaContable.getCodigo(), impuestoTema.getCodigoImpuesto());
                                    // One tax entry is added per tax the tema defines, in the
                                    // order getImpuestosPorTema returns them. formExistTema later
                                    // reads element 0 of this list.
                                    impuestosTemasNotaContable.add(impuestoTemaNotaContable);
                                }
                            }
                            temaNotaContable.setImpuestoTema(impuestosTemasNotaContable);
                            temaNotaContable.setAnexoTema(anexosTema);
                            temaNotaContable.setRiesgoOperacional(riesgoOperacional);
                            temasNotaContable.add(temaNotaContable);
                        }
                    }
                    // The whole list is kept in the session because formExistTema selects an entry
                    // from it by fldIndiceTema, so its order must match the indices the view sends
                    // back.
                    session.setAttribute("temasConcepto", temasNotaContable);
                    //Carga los totales de la nota contable
                    totalesNota = new ArrayList(notasContablesManager.getTotalesPorNotaContable(notaContable.getCodigo()));
                    session.setAttribute("totalesNota", totalesNota);
                    //Se carga las divisas
                    session.setAttribute("divisas", cargaAltamiraManager.getDivisas());
                    //Se carga las tipos de identificación
                    session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());
                    //Se carga los tipos de evento
                    tipoEvento.setEstado("A");
                    session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
                    nextPage = 2;
                } else if (notaContable.getTipoNota().equals("C")) {
                    session.setAttribute("partidasSeleccionadas", notasContablesManager.getCrucesPartidasPendientesPorNotaContable(notaContable.getCodigo()));
                    // Totals are computed from a new ArrayList built from the items just stored in
                    // the session. If the stored collection is not an ArrayList, the cast fails
                    // and the outer catch records the error.
                    session.setAttribute("totalesNotaContableCruce", getTotalesNotaCruce(new ArrayList((ArrayList) session.getAttribute("partidasSeleccionadas"))));
                    nextPage = 21;
                }
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else if (action.equals("backViewTema")) {
            // Clears every per-tema value that formExistTema fills, replacing them with empty
            // objects and "F" flags, so the next tema form starts blank. The list view is then
            // shown by rerunning the search from the request.
            session.setAttribute("cliente1Encontrado", new Cliente());
            session.setAttribute("cliente2Encontrado", new Cliente());
            session.setAttribute("tercero1Encontrado", new Tercero());
            session.setAttribute("tercero2Encontrado", new Tercero());
            session.setAttribute("contratosTercero1",new ArrayList());
            session.setAttribute("contratosTercero2",new ArrayList());
            session.setAttribute("indCargueImpositiva", "F");
            session.setAttribute("indRiesgoOperacional", "F");
            session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
            session.setAttribute("anexosTema", new ArrayList());
            session.setAttribute("riesgoOperacional", new RiesgoOperacional());
            request.setAttribute("optionTema", "");
            nextPage = 1;
        } else if (action.equals("viewDetail")) {
            //Carga los datos de la instancia seleccionada
            try {
                // The detail view is chosen even when the lookup fails; in that case no
                // "actividadesRealizadas" attribute is set and only errorMessage is filled.
                instanciaRow = retrieveInstanciaData(request);
                actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
                request.setAttribute("actividadesRealizadas", notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
            nextPage = 3;
        } else if (action.equals("formExistTema")) {
            //Carga los datos de la nota contable seleccionada
            notaContable = (NotaContable) session.getAttribute("notaContable");
            try {
                temasNotaContable = (ArrayList) session.getAttribute("temasConcepto");
                temasNotaContableCancelar = temasNotaContable;
                // fldIndiceTema is a position in temasConcepto. An index out of range throws, and
                // the outer catch handles it, so the two flags below are not set.
                temaNotaContable = (NotaContableTema) temasNotaContable.get(getParameterInt(request, "fldIndiceTema"));
                session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
                session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);
                // Se cargan los datos del cliente 1
                if (!temaNotaContable.getNumeroIdentificacion1().equals("")) {
                    try {
                        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
                        cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
                        cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
                        session.setAttribute("cliente1Encontrado", cliente);
                        if (!cliente.getNumeroCliente().equals("")) {
                            // Contracts are looked up only when the client lookup returned a
                            // non-empty client number.
                            contrato.setNumeroCliente(cliente.getNumeroCliente());
                            session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));
                        }
                        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
                        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
                        tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
                        session.setAttribute("tercero1Encontrado", tercero);
                    } catch (Exception e) {
                        errorMessage = getError(e.getMessage());
                    }
                }
                // Se cargan los datos del cliente 2
                if (!temaNotaContable.getNumeroIdentificacion2().equals("")) {
                    try {
                        // Fresh client and third-party objects keep identification 2 results from
                        // sharing fields with identification 1. The contract key object is reused,
                        // and its client number is replaced before the second lookup.
                        cliente = new Cliente();
                        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
                        cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
                        cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
                        session.setAttribute("cliente2Encontrado", cliente);
                        if (!cliente.getNumeroCliente().equals("")) {
                            contrato.setNumeroCliente(cliente.getNumeroCliente());
                            session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));
                        }
                        tercero = new Tercero();
                        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
                        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
                        tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
                        session.setAttribute("tercero2Encontrado", tercero);
                    } catch (Exception e) {
                        // When both identification lookups fail, this message replaces the one
                        // from identification 1.
                        errorMessage = getError(e.getMessage());
                    }
                }
                try {
                    // The tax flag depends only on the first tax entry: a nonzero calculated value
                    // gives "T". An empty tax list throws on get(0) and yields "F".
                    if (((NotaContableTemaImpuesto) temaNotaContable.getImpuestoTema().get(0)).getCalculado() != 0) {
                        session.setAttribute("indCargueImpositiva", "T");
                    } else {
                        session.setAttribute("indCargueImpositiva", "F");
                    }
                } catch (Exception e) {
                    session.setAttribute("indCargueImpositiva", "F");
                }
                try {
                    // The risk flag is "T" only when a risk class code is filled in; a missing
                    // risk object throws and yields "F".
                    if (!temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) {
                        session.setAttribute("indRiesgoOperacional", "T");
                    } else {
                        session.setAttribute("indRiesgoOperacional", "F");
                    }
                } catch (Exception e) {
                    session.setAttribute("indRiesgoOperacional", "F");
                }
            } catch (Exception e) {
                errorMessage = getError(e.getMessage());
            }
            nextPage = 2;
        } else {
            nextPage = 0;
        }

        // Ensures that a session without a user code always ends on the login view, whatever
        // branch ran.
        if (codigoUsuario == 0) {
            nextPage = 4;
        }

        switch (nextPage) {
            case 0:
                nextPageURL = cs_INIT_VIEW;
                break;
            case 1:
                // List results are rebuilt on every request from the search fields rather than
                // taken from the session.
                notaContable = new NotaContable();
                // Criterion "1" looks the note up by filing number. Any other criterion only
                // places the fldAsientoContable value in the number field without a lookup, so the
                // code stays 0 and the list is empty.
                if (getParameterString(request, "fldCriterioBusqueda").equals("1")) {
                    notaContable.setNumeroRadicacion(getParameterString(request, "fldNumeroRadicacion"));
                    try {
                        // If this lookup throws, notaContable keeps the blank object with code 0,
                        // so the empty list branch below runs.
                        notaContable = notasContablesManager.getNotaContablePorNumeroRadicacion(notaContable);
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                } else {
                    notaContable.setNumeroRadicacion(getParameterString(request, "fldAsientoContable"));
                }
                if (notaContable.getCodigo() != 0) {
                    instanciaRow.setCodigoNotaContable(notaContable.getCodigo());
                    try {
                        // The list holds at most one instance, the one belonging to the note
                        // found. If that lookup throws, no "instancias" attribute is set.
                        instancias.add(notasContablesManager.getInstanciaPorNotaContable(instanciaRow));
                        request.setAttribute("instancias", instancias);
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                } else {
                    request.setAttribute("instancias", new ArrayList());
                }
                nextPageURL = cs_LIST_VIEW;
                break;
            case 2:
                nextPageURL = cs_FORM_REGISTRO_VIEW;
                break;
            case 3:
                nextPageURL = cs_DETAIL_VIEW;
                break;
            case 4:
                nextPageURL = cs_LOGIN_VIEW;
                break;
            case 21:
                nextPageURL = cs_FORM_CRUCE_VIEW;
                break;
        }

        // Set on every path, as "" when nothing failed, so views can read it without checking for
        // absence.
        request.setAttribute("errorMessage", errorMessage);
        // nextPage can only be 0, 1, 2, 3, 4 or 21 at this point, so each path sets a view before
        // the forward.
        getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
    }
}
