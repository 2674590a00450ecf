/*
 * Serves the accounting-movements screens. Every GET or POST goes to processRequest, which reads
 * fldAction, fills request and session attributes, and forwards to one of six JSP views. The
 * action branch first picks a numeric page code; a switch then turns that code into a view,
 * loading lookup lists for the initial view and running the search for the list view. State passes
 * between requests through the HTTP session: a search stores notasContables and totalesNota, which
 * the report action later exports, and formExist stores the note's temas under temasConcepto,
 * which formExistTema then reads by index.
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
import com.torleren.bbva.notascontables.util.ReportesExcel;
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
 * Holds no per-request state in fields; all working data lives in locals of processRequest or in
 * the request and session, so instance fields are shared by every request this servlet object
 * serves.
 */
public class MovimientosContablesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Session-bean access objects are built once with the servlet and reused by all requests; this
	 * one serves notes, concepts, temas, taxes, event types and activities.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	/**
	 * This one serves the lookups for branches, currencies, identification types, clients, third
	 * parties and contracts.
	 */
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
	//**** Define the variables for navigation: pages jsp ****//
	private String cs_INIT_VIEW = "/pages/MovimientosContablesInitView.jsp";
	/**
	 * Every view path is a context-relative path that is passed straight to the request dispatcher
	 * at the end of processRequest.
	 */
	private String cs_FORM_VIEW = "/pages/MovimientosContablesFormView.jsp";
	private String cs_LIST_VIEW = "/pages/MovimientosContablesListView.jsp";
	private String cs_DETAIL_VIEW = "/pages/MovimientosContablesInstanciaListView.jsp";
	private String cs_REPORT_VIEW = "/pages/MovimientosContablesExcelView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

    public MovimientosContablesServlet() {}

    /**
     * A missing or empty parameter yields 0; "12" yields 12, while a non-numeric value such as
     * "abc" makes the Integer constructor throw NumberFormatException to the caller. Several
     * actions treat 0 as "not chosen", for example the concept filter in the initial view.
     */
    private int getParameterInt(HttpServletRequest request, String fieldName) {
        return request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals("") ? new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue();
    }

    /**
     * A missing parameter gives "" without calling the normalizer; any present value, including
     * "", goes through StringUtils.getStringNormalized.
     */
    private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
        return request.getParameter(fieldName) == null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
    }

    /**
     * Turns a missing parameter into "", so callers can use equals without a null check; an empty
     * value stays "".
     */
    private String getParameterString(HttpServletRequest request, String fieldName) {
        return request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName);
    }

    /**
     * GET and POST are handled the same way, so form posts and links reach the same action
     * dispatch.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Only a missing parameter falls back to the no-argument DateUtils.getSQLDate(); an empty or
     * malformed value is still handed to DateUtils.getDate with the given pattern, which the
     * search uses as "dd-MM-yyyy".
     */
    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
        return request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
    }

    /**
     * Expects messages shaped like "CODE: text". The part before the first colon becomes the key
     * "MovimientosContables.CODE" for Messages.getString. If any step throws, for example a null
     * message or one with no colon (indexOf returns -1 and substring fails), the raw message is
     * returned instead.
     */
    private String getError(String errorMessage) {
        String codigo = "";
        String mensaje = "";
        try {
            codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
            mensaje = Messages.getString((new StringBuilder("MovimientosContables.")).append(codigo).toString());
        } catch(Exception le_e) {
            mensaje = errorMessage;
        }
        return mensaje;
    }

    /**
     * Builds a lookup key only: just the instance code from fldCodigo is filled, and the manager
     * is expected to return the full row.
     */
    private Instancia retrieveInstanciaData(HttpServletRequest request) throws ServletException, IOException {
        Instancia row = new Instancia();
        row.setCodigo(getParameterInt(request, "fldCodigo"));
        return row;
    }

    /**
     * Builds an activity record stamped with DateUtils.getTimestamp() at the time of the request,
     * taking the instance and current user codes from the form and passing the state through
     * getParameterStringUpper.
     */
    private ActividadRealizada retrieveActividadRealizadaData(HttpServletRequest request)
    throws ServletException, IOException
    {
        ActividadRealizada row = new ActividadRealizada();
        row.setFechaHora(DateUtils.getTimestamp());
        row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
        row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuarioActual"));
        row.setEstado(getParameterStringUpper(request, "fldEstado"));
        return row;
    }

    /**
     * Copies the note's code, concept, origin branch and event type from the form; numeric fields
     * that are absent become 0.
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
     * Adds one tema amount into the per-currency totals list, mutating and returning the same
     * list. A linear scan stops at the first entry whose currency equals the tema's. Example:
     * totals [USD 100] and a USD tema of 50 give [USD 150]; a EUR tema of 20 then gives [USD 150,
     * EUR 20].
     */
    private ArrayList addTotal(ArrayList totalesNota, NotaContableTema temaNotaContable) {


        NotaContableTotal totalNotaContable = new NotaContableTotal();

        boolean indExisteDivisa = false;

        int count = 0;

        // The loop ends either on a match, with count left at that entry's index, or after
        // checking every entry, so count is only a valid index when indExisteDivisa is true.
        while (count < totalesNota.size() && !indExisteDivisa) {

            totalNotaContable = (NotaContableTotal) (totalesNota.get(count));

            if (totalNotaContable.getCodigoDivisa().equals(temaNotaContable.getCodigoDivisa())) {

                indExisteDivisa = true;

            } else {

                count++;

            }
        }

        if (indExisteDivisa) {

            // The matched entry is updated in place; the set call writes the same object back at
            // the same index.
            totalNotaContable.setTotal(totalNotaContable.getTotal() + temaNotaContable.getMonto());

            totalesNota.set(count, totalNotaContable);

        } else {

            // A fresh object is needed here because totalNotaContable may still point at the last
            // entry examined, and changing it would corrupt that currency's total.
            totalNotaContable = new NotaContableTotal();

            totalNotaContable.setCodigoDivisa(temaNotaContable.getCodigoDivisa());

            totalNotaContable.setTotal(temaNotaContable.getMonto());

            totalesNota.add(totalNotaContable);
        }

        return totalesNota;
    }

    /**
     * Folds one note's temas into an accumulated currency total. The list is copied, but
     * ArrayList's copy constructor is shallow, so existing NotaContableTotal entries are shared
     * and their totals change in place; only new currencies are added to the copy alone.
     */
    private ArrayList getTotalesNota(ArrayList totalesNotaAcumulado, ArrayList temasNotaContable) {

        ArrayList totalesNota = new ArrayList(totalesNotaAcumulado);

        NotaContableTema notaContableTema = new NotaContableTema();

        for (int count=0; count < temasNotaContable.size(); count++) {

            notaContableTema = (NotaContableTema) temasNotaContable.get(count); 

            // Temas with an empty currency code are not counted, so a tema left without a currency
            // adds nothing to any total.
            if (!notaContableTema.getCodigoDivisa().equals("")) {

                totalesNota = addTotal(totalesNota, notaContableTema);
            }
        }

        return totalesNota;
    }

    /**
     * Produces grand totals per currency across all notes found by a search. Each note's temas are
     * fetched from the manager and merged into the running list. Example: note A with temas USD
     * 100 and EUR 5, then note B with USD 40, give [USD 140, EUR 5]. Any manager failure is
     * rethrown, so the caller gets no partial totals.
     */
    private ArrayList getTotales(ArrayList notasContable) throws Exception {

        Collection temasNota = new ArrayList();

        ArrayList totalesNotas = new ArrayList();

        NotaContable notaContable = new NotaContable();

        for (int count = 0; count < notasContable.size(); count++) {

            notaContable = (NotaContable) notasContable.get(count); 

            try {

                temasNota = notasContablesManager.getTemasPorNotaContable(notaContable.getCodigo());

                totalesNotas = getTotalesNota(totalesNotas, new ArrayList(temasNota));

            } catch(Exception e) {
                throw e;
            }
        }

        return totalesNotas;
    }

    /**
     * Dispatches on fldAction. Each branch sets nextPage and may fill attributes; the switch below
     * maps the code to a view (0 initial, 1 search then list, 10 list without querying, 2 form, 3
     * activity detail, 4 Excel report, 5 login). An unknown or empty action falls back to 0. Most
     * failures are caught and shown through errorMessage rather than thrown, so the forward at the
     * end still happens.
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Many of these locals are placeholders that branches overwrite with manager results; only
        // the branch that runs uses them.
        ArrayList anexos = new ArrayList();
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
        NotaContableTotal totalNota = new NotaContableTotal();
        ArrayList anexosTema = new ArrayList();
        Anexo anexoTema = new Anexo();
        Anexo anexoTotal = new Anexo();
        Cliente cliente = new Cliente();
        Tercero tercero = new Tercero();
        Contrato contrato = new Contrato();
        String tituloReporteExcel = "";
        String errorMessage = "";
        int nextPage = 0;
        String nextPageURL = "";
        String action = getParameterString(request, "fldAction");
        String option = getParameterString(request, "fldOption");
        String optionTema = getParameterString(request, "fldOptionTema");
        HttpSession session = request.getSession();
        int codigoUsuario = 0;

        // The user code comes from session attribute fldCodigoUsuarioNC. If it is missing (null)
        // or not an Integer, the cast or unboxing throws and the code becomes 0, which sends the
        // request to the login page.
        try {
            codigoUsuario = ((Integer) session.getAttribute("fldCodigoUsuarioNC")).intValue();
        } catch(Exception le_e) {
            codigoUsuario = 0;
        }

        // These echoes are set before the action dispatch, so every view receives the tema index,
        // the option flags and the current page.
        request.setAttribute("indiceTema", getParameterString(request, "fldIndiceTema"));
        request.setAttribute("option", option);
        request.setAttribute("optionTema", optionTema);
        // The page number defaults to "1" when absent or empty; the list action below overwrites
        // it with the raw value, which may be "".
        request.setAttribute("fldPage", getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage"));

        // Checking for a missing user first means no action work runs without a logged-in user.
        if(codigoUsuario == 0) {
            nextPage = 5;
        } else if(action.equals("init")) {
            nextPage = 0;
        } else if(action.equals("changeConcepto")) {
            // Changing the concept re-shows the initial view with every filter the user entered
            // echoed back, so the form keeps its values; case 0 then reloads temas for the newly
            // chosen fldCodigoConcepto.
            request.setAttribute("tipoNota", getParameterString(request, "fldTipoNota"));
            request.setAttribute("codigoSucursalOrigen", getParameterString(request, "fldCodigoSucursalOrigen"));
            request.setAttribute("codigoSucursalDestino", getParameterString(request, "fldCodigoSucursalDestino"));
            request.setAttribute("codigoConcepto", getParameterString(request, "fldCodigoConcepto"));
            request.setAttribute("codigoTema", getParameterString(request, "fldCodigoTema"));
            request.setAttribute("codigoTipoEvento", getParameterString(request, "fldCodigoTipoEvento"));
            request.setAttribute("partidaContable", getParameterString(request, "fldPartidaContable"));
            request.setAttribute("contrapartidaContable", getParameterString(request, "fldContrapartidaContable"));
            request.setAttribute("fechaDesde", getParameterString(request, "fldFechaDesde"));
            request.setAttribute("fechaHasta", getParameterString(request, "fldFechaHasta"));
            request.setAttribute("codigoEstado", getParameterString(request, "fldCodigoEstado"));
            request.setAttribute("codigoDivisa", getParameterString(request, "fldCodigoDivisa"));
            request.setAttribute("numeroIdentificacion", getParameterString(request, "fldNumeroIdentificacion"));
            request.setAttribute("Descripcion", getParameterString(request, "fldDescripcion"));

            nextPage = 0;
        } else if(action.equals("search")) {
            // The search itself runs in case 1 of the switch, shared with backViewTema.
            nextPage = 1;
        } else if(action.equals("list")) {
            request.setAttribute("fldPage", getParameterString(request, "fldPage"));
            // Code 10 shows the list view without re-querying, relying on the results already
            // stored in the session by an earlier search.
            nextPage = 10;
        } else if(action.equals("report")) {
            // The report exports the collection the last search stored in the session, so it only
            // has content after a search in the same session.
            tituloReporteExcel = "Movimientos Contables";

            try {
                ReportesExcel reportesExcel = new ReportesExcel();
                // The workbook is written under the web application's real root path, so the view
                // can link to it by file name.
                reportesExcel.setStrPath(request.getRealPath("/"));

                // The file name embeds a timestamp to the second, for example
                // NC_MOV_05032020143015.xls, so exports made at different seconds do not overwrite
                // each other.
                reportesExcel.setNombreArchivo((new StringBuilder("NC_MOV_"))
                    .append(StringUtils.getString(DateUtils.getTimestamp(), "ddMMyyyyHHmmss"))
                    .append(".xls").toString());

                reportesExcel.getReporteGeneral(tituloReporteExcel, (Collection) session.getAttribute("notasContables"));

                request.setAttribute("nombreArchivo", reportesExcel.getNombreArchivo());

                nextPage = 4;

            } catch(Exception le_e) {
                // A failed export returns to the list view, which still has the session results,
                // and shows the exception's raw message.
                errorMessage = le_e.getMessage();
                nextPage = 10;
            }
        } else if(action.equals("formExist")) {
            // Loads an existing note through its workflow instance: instance, then note, then
            // concept, then the concept's branches. Each result is kept in the session for the
            // form and for later actions. The calls depend on one another, since the note code
            // comes from the instance and the concept code from the note.
            try {
                instanciaRow = notasContablesManager.getInstancia(retrieveInstanciaData(request));
                session.setAttribute("instancia", instanciaRow);

                notaContable.setCodigo(instanciaRow.getCodigoNotaContable());
                notaContable = notasContablesManager.getNotaContable(notaContable);
                session.setAttribute("notaContable", notaContable);

                concepto.setCodigo(notaContable.getCodigoConcepto());
                concepto = notasContablesManager.getConcepto(concepto);
                session.setAttribute("conceptoSeleccionado", concepto);

                session.setAttribute("sucursales", cargaAltamiraManager.getSucursalesPorConcepto(concepto));
                tema.setCodigoConcepto(notaContable.getCodigoConcepto());
                tema.setEstado("A");

                // Only active temas ("A") of the note's concept are listed, so the form shows one
                // row per active tema whether or not the note has saved data for it.
                temas = notasContablesManager.getTemasPorConceptoYEstado(tema);

                if (temas.size() != 0) {

                    Iterator itTemas = temas.iterator();

                    while (itTemas.hasNext()) {

                        tema = (Tema) (itTemas.next());

                        temaNotaContable = new NotaContableTema();
                        temaNotaContable = notasContablesManager.getTemaNotaContablePorNotaContableYTema(notaContable.getCodigo(), tema.getCodigo());

                        // A code of 0 means the note has no saved row for this tema; stamping the
                        // tema code keeps the empty row tied to its tema so the form can still
                        // show and fill it.
                        if (temaNotaContable.getCodigoTema() == 0) {
                            temaNotaContable.setCodigoTema(tema.getCodigo());
                        }

                        // The same Anexo object is reused across iterations; only its tema code
                        // changes, set to the note-tema row's code, not the tema's.
                        anexoTema.setCodigoTema(temaNotaContable.getCodigo());

                        anexosTema = new ArrayList(notasContablesManager.getAnexosPorTema(anexoTema));

                        riesgoOperacional = notasContablesManager.getRiesgoPorNotaContableYTemaNotaContable(notaContable.getCodigo(), temaNotaContable.getCodigo());

                        // A new list per tema keeps each row's taxes separate; reusing the list
                        // would make all rows share one.
                        impuestosTemasNotaContable = new ArrayList();

                        // One tax entry is built for each tax configured on the tema, using the
                        // note's saved values for that tax, so the list order follows the tema's
                        // tax configuration.
                        impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());

                        if (impuestosTema.size() != 0) {

                            Iterator itImpuestosTema = impuestosTema.iterator();

                            while (itImpuestosTema.hasNext()) {

                                impuestoTema = (TemaImpuesto) (itImpuestosTema.next());

                                impuestoTemaNotaContable = new NotaContableTemaImpuesto();
                                impuestoTemaNotaContable = notasContablesManager.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(notaContable.getCodigo(), temaNotaContable.getCodigo(), impuestoTema.getCodigoImpuesto());

                                impuestosTemasNotaContable.add(impuestoTemaNotaContable);
                            }
                        }

                        temaNotaContable.setImpuestoTema(impuestosTemasNotaContable);
                        temaNotaContable.setAnexoTema(anexosTema);
                        temaNotaContable.setRiesgoOperacional(riesgoOperacional);

                        temasNotaContable.add(temaNotaContable);
                    }
                }

                // The list's order matters: formExistTema selects a row from it by the position
                // sent in fldIndiceTema.
                session.setAttribute("temasConcepto", temasNotaContable);

                // Totals for an existing note come from the manager rather than from getTotales,
                // and replace any totals left in the session by a search.
                totalesNota = new ArrayList(notasContablesManager.getTotalesPorNotaContable(notaContable.getCodigo()));

                session.setAttribute("totalesNota", totalesNota);

                session.setAttribute("divisas", cargaAltamiraManager.getDivisas());

                session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());

                tipoEvento.setEstado("A");

                session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));

            } catch(Exception le_e) {
                // Any failure in the chain is recorded but the form is still shown, with whatever
                // session attributes were set before the failing call.
                errorMessage = le_e.getMessage();
            }

            nextPage = 2;

        } else if(action.equals("backViewTema")) {
            // Leaving the tema detail resets every session attribute that formExistTema fills, so
            // the next tema opened does not show the previous tema's client, contracts, flags or
            // attachments.
            session.setAttribute("cliente1Encontrado", new Cliente());
            session.setAttribute("cliente2Encontrado", new Cliente());
            session.setAttribute("tercero1Encontrado", new Tercero());
            session.setAttribute("tercero2Encontrado", new Tercero());
            session.setAttribute("contratosTercero1", new ArrayList());
            session.setAttribute("contratosTercero2", new ArrayList());
            session.setAttribute("indCargueImpositiva", "F");
            session.setAttribute("indRiesgoOperacional", "F");
            session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
            session.setAttribute("anexosTema", new ArrayList());
            session.setAttribute("riesgoOperacional", new RiesgoOperacional());
            request.setAttribute("optionTema", "");

            // Code 1 reruns the search from the current request's branch and date fields instead
            // of reusing the earlier results.
            nextPage = 1;

        } else if(action.equals("viewDetail")) {
            try {
                // Only the instance code is needed to list the activity history shown by the
                // detail view.
                instanciaRow = retrieveInstanciaData(request);
                actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
                request.setAttribute("actividadesRealizadas", notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));
            } catch(Exception le_e) {
                errorMessage = le_e.getMessage();
            }

            nextPage = 3;

        } else if(action.equals("formExistTema")) {
            // Relies on formExist having stored notaContable and temasConcepto in this session; if
            // temasConcepto is missing, the first use throws and the outer catch turns it into an
            // error message.
            notaContable = (NotaContable) session.getAttribute("notaContable");

            try {
                temasNotaContable = (ArrayList) session.getAttribute("temasConcepto");
                // Both attributes hold the same list object, not a copy, so later changes to the
                // temas through one name are also seen through the other.
                temasNotaContableCancelar = temasNotaContable;
                // fldIndiceTema is a position in temasConcepto; an absent value gives 0 (the first
                // tema), and an out-of-range value throws and is reported through getError.
                temaNotaContable = (NotaContableTema) temasNotaContable.get(getParameterInt(request, "fldIndiceTema"));
                session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
                session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);

                // Client, contracts and third party are looked up only when the first
                // identification number is filled. Each lookup result replaces the matching
                // session attribute, so a failure part-way leaves later attributes as they were.
                if(!temaNotaContable.getNumeroIdentificacion1().equals(""))
                {
                    try
                    {
                        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
                        cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());

                        cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);

                        session.setAttribute("cliente1Encontrado", cliente);

                        // Contracts are fetched only when the client lookup returned a client
                        // number; an empty number means no client was found and the contract list
                        // is left unchanged.
                        if(!cliente.getNumeroCliente().equals("")) {
                            contrato.setNumeroCliente(cliente.getNumeroCliente());
                            session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));
                        }

                        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
                        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());

                        tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);

                        session.setAttribute("tercero1Encontrado", tercero);

                    } catch(Exception le_e) {
                        errorMessage = getError(le_e.getMessage());
                    }
                }

                // The second identification has its own try, so a failure on the first does not
                // stop this one; errorMessage ends up holding the last failure. New Cliente and
                // Tercero objects are made so no fields carry over from the first lookup.
                if(!temaNotaContable.getNumeroIdentificacion2().equals("")) {
                    try {
                        cliente = new Cliente();
                        cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
                        cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());

                        cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);

                        session.setAttribute("cliente2Encontrado", cliente);

                        if(!cliente.getNumeroCliente().equals("")) {
                            // The same Contrato object serves both lookups; setting the client
                            // number each time is what separates them.
                            contrato.setNumeroCliente(cliente.getNumeroCliente());
                            session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));
                        }
                        tercero = new Tercero();
                        tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
                        tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());

                        tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);

                        session.setAttribute("tercero2Encontrado", tercero);

                    } catch(Exception le_e) {
                        errorMessage = getError(le_e.getMessage());
                    }
                }

                try
                {
                    // The tax flag is "T" only when the first tax entry has a non-zero calculated
                    // value; an empty tax list makes get(0) throw, which the catch turns into "F".
                    if(((NotaContableTemaImpuesto) temaNotaContable.getImpuestoTema().get(0)).getCalculado() != 0.0D) {

                        session.setAttribute("indCargueImpositiva", "T");

                    } else {
                        session.setAttribute("indCargueImpositiva", "F");
                    }
                } catch(Exception le_e) {
                    session.setAttribute("indCargueImpositiva", "F");
                }
                try {
                    // The risk flag is "T" when the tema has a risk class code; a missing risk
                    // object makes the call throw, which also gives "F".
                    if(!temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) {
                        session.setAttribute("indRiesgoOperacional", "T");
                    } else {
                        session.setAttribute("indRiesgoOperacional", "F");
                    }
                } catch(Exception le_e) {
                    session.setAttribute("indRiesgoOperacional", "F");
                }
            } catch(Exception le_e) {
                errorMessage = getError(le_e.getMessage());
            }

            nextPage = 2;

        } else {
            nextPage = 0;
        }

        // No user in session: send to the login page
        if(codigoUsuario == 0) {
            nextPage = 5;
        }

        switch(nextPage) {
            case 0:
                try {
                    // Each lookup for the initial view is in its own try so one failing source
                    // still lets the others load; errorMessage keeps only the last failure.
                    request.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
                } catch(Exception le_e) {
                    errorMessage = getError(le_e.getMessage());
                }
                concepto.setEstado("A");

                try {
                    request.setAttribute("conceptos", notasContablesManager.getConceptosPorEstado(concepto));
                } catch(Exception le_e) {
                    errorMessage = getError(le_e.getMessage());
                }

                // Temas are filtered by the concept sent in the request; with no concept chosen
                // the code is 0.
                tema.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
                tema.setEstado("A");

                try {
                    request.setAttribute("temas", notasContablesManager.getTemasPorConceptoYEstado(tema));
                } catch(Exception le_e) {
                    errorMessage = getError(le_e.getMessage());
                }
                tipoEvento.setEstado("A");

                try {
                    request.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
                } catch(Exception le_e) {
                    errorMessage = getError(le_e.getMessage());
                }

                try {
                    // Currencies go to request attribute "divisa", separate from the session
                    // attribute "divisas" that formExist sets.
                    request.setAttribute("divisa", cargaAltamiraManager.getDivisas());
                } catch(Exception le_e) {
                    errorMessage = getError(le_e.getMessage());
                }

                nextPageURL = cs_INIT_VIEW;
            break;

            case 1:
                try {
                    // Of the search filters, only the origin branch and the date range come from
                    // the request, with dates read as "dd-MM-yyyy"; every other argument is passed
                    // as "" or 0. The results stay in the session for paging, the report and the
                    // totals.
                    session.setAttribute("notasContables", notasContablesManager.getNotaContablesPor("", getParameterString(request, "fldCodigoSucursalOrigen"), "", 0, 0, 0, "", "", "", getParameterDate(request, "fldFechaDesde", "dd-MM-yyyy"), getParameterDate(request, "fldFechaHasta", "dd-MM-yyyy"), "", "", ""));

                    // Totals are computed from the collection just stored, so they always match
                    // the notes on the list; if the search itself fails, totalesNota keeps its
                    // earlier session value.
                    totalesNota = getTotales(new ArrayList((Collection) session.getAttribute("notasContables")));
                    session.setAttribute("totalesNota", totalesNota);

                } catch(Exception le_e) {
                    errorMessage = le_e.getMessage();
                }
                nextPageURL = cs_LIST_VIEW;
            break;

            case 10:
                nextPageURL = cs_LIST_VIEW;
            break;

            case 2:
                nextPageURL = cs_FORM_VIEW;
            break;

            case 3:
                nextPageURL = cs_DETAIL_VIEW;
            break;

            case 4:
                nextPageURL = cs_REPORT_VIEW;
            break;

            case 5:
                nextPageURL = cs_LOGIN_VIEW;
            break;

            default:
            break;
        }
        // errorMessage is always set, as "" when nothing failed, so views can test it without a
        // null check.
        request.setAttribute("errorMessage", errorMessage);
        // The forward happens once per request, after all attributes are set.
        getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
    }
}
