/*
 * Drives the pending-work screens for accounting notes. Every GET or POST goes to processRequest,
 * which reads the "fldAction" parameter, runs one branch and forwards to a JSP chosen by a numeric
 * page code. Notes of type "R" are edited tema by tema, and their anexos, impuestos, client or
 * tercero lookups and per-divisa totals are kept in the HTTP session between requests. Notes of
 * type "C" show the selected pending partidas with signed totals. Because the session holds the
 * working state, actions such as addAnexo, addTema or viewImpuestos need "temasConcepto" to have
 * been loaded by formExist first. Approval and rejection advance the workflow instance through the
 * session bean and mail the user who is assigned next.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.CausalDevolucion;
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
import com.torleren.bbva.notascontables.dto.UsuarioModulo;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.EMailSender;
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
 * Servlet where notas contables are treated, from registration to approval
 *
 */
public class MisPendientesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
    
    /**
     * Both access beans are created once in the constructor and shared by every request this
     * servlet instance handles; no per-request data is kept in fields.
     */
    private NotasContablesSessionAccessBean notasContablesManager;
    private CargaAltamiraSessionAccessBean cargaAltamiraManager;
    
    /**
     * One mail sender instance serves all requests; only the aprobar and rechazar branches use it.
     */
    private EMailSender enviarEMail = new EMailSender();	
	
    /**
     * JSP paths picked by the nextPage switch at the end of processRequest: error is code 10, the
     * registro form is 1, the cruce form is 11, the list is 0, the history detail is 2 and login
     * is 3.
     */
    private String cs_ERROR_VIEW;
    private String cs_FORM_REGISTRO_VIEW;
    private String cs_FORM_CRUCE_VIEW;
    private String cs_LIST_VIEW;
    private String cs_DETAIL_VIEW;
    private String cs_LOGIN_VIEW;
    
    /**
     * Default constructor. 
     */
    public MisPendientesServlet() {
        super();
        // The view paths are fixed in these assignments, so moving a JSP means editing the
        // matching line here.
        this.notasContablesManager = new NotasContablesSessionAccessBean();
        this.cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

        this.cs_ERROR_VIEW = "/pages/MisPendientesErrorView.jsp";
        this.cs_FORM_REGISTRO_VIEW = "/pages/MisPendientesRegistroFormView.jsp";
        this.cs_FORM_CRUCE_VIEW = "/pages/MisPendientesCruceFormView.jsp";
        this.cs_LIST_VIEW = "/pages/MisPendientesListView.jsp";
        this.cs_DETAIL_VIEW = "/pages/MisPendientesHistoriaListView.jsp";
        this.cs_LOGIN_VIEW = "/pages/LoginView.jsp";
    }
    
    /**
     * Returns 0 when the parameter is missing or empty. Any other text goes through new Integer,
     * so a value such as "12a" throws NumberFormatException, and the caller decides whether that
     * is caught.
     */
    private int getParameterInt(HttpServletRequest request, String fieldName) {    	
    	return ((request.getParameter(fieldName) != null) && (!request.getParameter(fieldName).equals("")) ? new Integer( request.getParameter(fieldName) ).intValue() : new Integer(0).intValue());
    }

    /**
     * A missing parameter becomes the empty string, and a present one is passed through
     * StringUtils.getStringNormalized. This is used for free-text fields such as anexo names,
     * descriptions and instance states.
     */
    private String getParameterStringUpper(HttpServletRequest request, String fieldName) {    	
    	return (request.getParameter(fieldName) == null ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName)));
    }

    /**
     * Same null-to-empty rule as above but without normalization, so identification numbers,
     * accounts and notes keep the user's exact text.
     */
    private String getParameterString(HttpServletRequest request, String fieldName) {    	
    	return (request.getParameter(fieldName) == null ? "" : request.getParameter(fieldName));
    }    

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way, so an action may arrive from a link or from a
		// form post.
		processRequest(request, response);
	}   	

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

    /**
     * A missing parameter falls back to DateUtils.getSQLDate() with no arguments. A present one is
     * parsed with the given pattern, such as "dd-MM-yyyy" for fldFechaContable, and converted to
     * java.sql.Date.
     */
    private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {    	
    	return ( request.getParameter(fieldName) == null ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate)));
    }    

    /**
     * Maps a backend error text to a user message. The text before the first colon is treated as a
     * code and looked up in Messages as "MisPendientes." plus that code, so "E05: cliente" gives
     * the key "MisPendientes.E05". With no colon, indexOf returns -1 and substring throws. That
     * failure, a null message, or a lookup that throws all make the method return errorMessage as
     * it was received.
     */
    private String getError(String errorMessage) {    	
    	String codigo = "";
    	String mensaje = "";
    	
    	try	{    	
	    	codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
	    	
	    	mensaje = Messages.getString("MisPendientes." + codigo);
    	} catch( Exception le_e) {
    		mensaje = errorMessage;
    	}
    	
    	return mensaje;
    }    
    
    /**
     * Only the instance key is read from the request; callers pass this partial row to the session
     * bean, which loads the full instance.
     */
    private Instancia retrieveInstanciaData( HttpServletRequest request ) throws ServletException, IOException	{
    	Instancia row = new Instancia();
    	
    	row.setCodigo( this.getParameterInt(request, "fldCodigo"));
    	    	
    	return row;
    }    

    /**
     * Builds an observation from form fields for addObservacion and deleteObservacion, stamped
     * with DateUtils.getTimestamp() at request time. The state is normalized like other free text,
     * and absent numeric fields become 0.
     */
    private Observacion retrieveObservacionData( HttpServletRequest request ) throws ServletException, IOException	{
    	Observacion row = new Observacion();
    	
    	row.setCodigo( this.getParameterInt(request, "fldCodigo"));    	
    	row.setFechaHora( DateUtils.getTimestamp() );    	
    	row.setCodigoInstancia( this.getParameterInt(request, "fldCodigoInstancia"));
    	row.setEstadoInstancia( this.getParameterStringUpper(request, "fldEstadoInstancia") );    	
    	row.setCodigoTema( this.getParameterInt(request, "fldCodigoTema"));
    	row.setCodigoUsuario( this.getParameterInt(request, "fldCodigoUsuario"));    	
    	row.setNotas( this.getParameterString(request, "fldNotas") );
    	
    	return row;
    }    
    
    /**
     * Reuses the impuesto rows already attached to the tema and overrides each row's exonera value
     * from a field named "fldImpuestoExonerar" plus the impuesto code, for example
     * "fldImpuestoExonerar7" for code 7. An empty or missing field leaves the previous value. The
     * rows are the same objects as in the input list, so the input list sees the change too; only
     * the returned list is new.
     */
    private ArrayList retrieveTemaImpuestoData( HttpServletRequest request, ArrayList impuestos ) throws ServletException, IOException	{
    	ArrayList impuestosTema = new ArrayList();
    	NotaContableTemaImpuesto row = new NotaContableTemaImpuesto();
    	
    	String aux = "";
    	
    	int count = 0;    	
    	
    	//Retrieve all impuestos of the selected tema    	    	
    	for (count = 0; count < impuestos.size(); count++) {
    		row = (NotaContableTemaImpuesto)impuestos.get(count);    			
			
        	aux = this.getParameterString(request, "fldImpuestoExonerar" + String.valueOf(row.getCodigoImpuesto()));
        	
        	if ( !(aux == null || aux.equals(""))) 
        		row.setExonera( aux );
			        	
        	
        	impuestosTema.add( row );
			          			
		}
    	    	
    	return impuestosTema;
    }       
    
    /**
     * Rebuilds the tema being edited from the form fields, so every action that calls this sees
     * the user's unsaved input. Anexos and riesgo operacional are not form fields. They are copied
     * from the session tema at fldIndiceTema, which must be a valid index into temasNotaContable,
     * or get throws IndexOutOfBoundsException.
     */
    private NotaContableTema retrieveTemaNotaContableData( HttpServletRequest request, ArrayList temasNotaContable, ArrayList impuestosTema ) throws ServletException, IOException	{    	
    	NotaContableTema row = new NotaContableTema();

    	row.setCodigoTema( this.getParameterInt(request, "fldCodigoTema"));
    	row.setFechaContable( this.getParameterDate(request, "fldFechaContable", "dd-MM-yyyy"));    	
    	row.setPartidaContable( this.getParameterString(request, "fldPartidaContable"));    	
    	row.setNaturalezaPartidaContable( this.getParameterString(request, "fldNaturalezaPartidaContable"));
    	row.setContrapartidaContable( this.getParameterString(request, "fldContrapartidaContable") );    	
    	row.setNaturalezaContrapartidaContable( this.getParameterString(request, "fldNaturalezaContrapartidaContable") );    	    	
    	row.setCodigoSucursalDestinoPartida( this.getParameterString(request, "fldCodigoSucursalDestinoPartida") );
    	row.setCodigoSucursalDestinoContraPartida( this.getParameterString(request, "fldCodigoSucursalDestinoContraPartida") );
    	row.setCodigoDivisa( this.getParameterString(request, "fldCodigoDivisa") );
    	// An empty or non-numeric monto makes the Double constructor throw, and the tema then
    	// carries 0.0, which validarTemasObligatorios treats as a missing amount on a mandatory
    	// tema.
    	try {
    		row.setMonto(new Double( this.getParameterString(request, "fldMonto") ));    		    		
    	} catch (Exception le_e) {
    		row.setMonto(0.0);
    	}

    	row.setReferencia1( this.getParameterString(request, "fldReferencia1") );
    	row.setReferencia2( this.getParameterString(request, "fldReferencia2") );
    	    	
    	row.setTipoIdentificacion1( this.getParameterString(request, "fldCodigoTipoIdentificacion1"));
    	row.setTipoIdentificacion2( this.getParameterString(request, "fldCodigoTipoIdentificacion2"));
    	row.setNumeroIdentificacion1( this.getParameterString(request, "fldNumeroIdentificacion1"));
    	// Each identification number goes through StringUtils.getStringLeftPaddingFixed with width
    	// 15 and fill '0' right after being read, so the search branches and the saved tema both
    	// use that form.
    	row.setNumeroIdentificacion1(StringUtils.getStringLeftPaddingFixed( row.getNumeroIdentificacion1(), 15, '0'));
    	row.setNumeroIdentificacion2( this.getParameterString(request, "fldNumeroIdentificacion2"));
    	row.setNumeroIdentificacion2(StringUtils.getStringLeftPaddingFixed( row.getNumeroIdentificacion2(), 15, '0'));
    	
    	row.setDigitoVerificacion1( this.getParameterString(request, "fldDigitoVerificacion1"));
    	row.setDigitoVerificacion2( this.getParameterString(request, "fldDigitoVerificacion2"));
    	row.setNombreCompleto1( this.getParameterString(request, "fldNombreCompleto1"));
    	row.setNombreCompleto2( this.getParameterString(request, "fldNombreCompleto2"));
    	    	
    	row.setContrato1( this.getParameterString(request, "fldNumeroContrato1"));
    	row.setContrato2( this.getParameterString(request, "fldNumeroContrato2"));
    	row.setDescripcion( this.getParameterStringUpper(request, "fldDescripcion"));
    	    	    	    		     	
    	// impuestosTema here is the impuesto list of the session tema, passed in by the caller,
    	// not a fresh database read.
    	row.setImpuestoTema(this.retrieveTemaImpuestoData(request, impuestosTema));    	
    	
    	row.setAnexoTema(((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getAnexoTema());
    	    	
    	row.setRiesgoOperacional(((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getRiesgoOperacional() );
    	
    	return row;
    }       
    
    /**
     * Builds the anexo for addAnexo. The state is fixed to "1", and the user comes from the
     * fldCodigoUsuarioActual field, not from the session.
     */
    private Anexo retrieveAnexoData( HttpServletRequest request ) throws ServletException, IOException	{
    	Anexo row = new Anexo();
    	
    	String archivoAux = "";
    	
    	row.setCodigo( this.getParameterInt(request, "fldCodigoAnexo"));    	
    	row.setFechaHora( DateUtils.getTimestamp() );    	    
    	row.setCodigoInstancia( this.getParameterInt(request, "fldCodigoInstancia"));
    	row.setCodigoUsuario( this.getParameterInt(request, "fldCodigoUsuarioActual"));    	
    	row.setNombre( this.getParameterStringUpper(request, "fldAnexoNombre") );
    	
    	archivoAux = ( this.getParameterString(request, "fldAnexoArchivo") );
    	
    	//take just the filename and not the path 
    	if ( archivoAux.startsWith("/") ) {
    		row.setArchivo( StringUtils.getString(archivoAux.substring( archivoAux.lastIndexOf("/") + 1 ),100) )  ;
    	} else {
    		row.setArchivo( StringUtils.getString(archivoAux.substring( archivoAux.lastIndexOf("\\") + 1 ),100) )  ;			
		}    		
    	
    	row.setEstadoInstancia("1");    	
    	    	
    	return row;
    }
    
    /**
     * Captures the instance, the acting user and the normalized state, with a timestamp taken at
     * request time.
     */
    private ActividadRealizada retrieveActividadRealizadaData( HttpServletRequest request ) throws ServletException, IOException	{
    	ActividadRealizada row = new ActividadRealizada();
    	
    	row.setFechaHora( DateUtils.getTimestamp() );    	
    	row.setCodigoInstancia(this.getParameterInt(request, "fldCodigoInstancia"));
    	row.setCodigoUsuario(this.getParameterInt(request, "fldCodigoUsuarioActual"));
    	row.setEstado( this.getParameterStringUpper(request, "fldEstado") );
    	    	
    	return row;
    }
        
    /**
     * Reads only the header keys that the registro form posts back. Callers echo the result as the
     * request attribute "notaContable" so the JSP can redraw the header, while the session copy
     * loaded by formExist is left unchanged.
     */
    private NotaContable retrieveNotaContableData( HttpServletRequest request ) throws ServletException, IOException	{
    	NotaContable row = new NotaContable();    
    	
    	row.setCodigo( this.getParameterInt(request, "fldCodigo"));
    	row.setCodigoConcepto( this.getParameterInt(request, "fldCodigoConcepto"));
    	row.setCodigoSucursalOrigen( this.getParameterString(request, "fldCodigoSucursalOrigen"));
    	row.setCodigoTipoEvento( this.getParameterInt(request, "fldCodigoTipoEvento"));
    	    	    	
    	return row;
    }
    
    /**
     * Adds a tema's monto to the running total for its divisa, searching the list in order and
     * stopping at the first match. For temas of USD 100, COP 50 and USD 20 fed in that order, the
     * list becomes USD 100, then USD 100 and COP 50, then USD 120 and COP 50. A divisa not seen
     * before is appended, so entries keep the order in which each divisa first appears.
     */
    private ArrayList addTotal(ArrayList totalesNota, NotaContableTema temaNotaContable) {    	    	
    	
    	NotaContableTotal totalNotaContable = new NotaContableTotal();
    	int count = 0;
    	boolean indExisteDivisa = false;    	
    	
    	//Check if totalesNota contains the divisa of the current temaNotaContable
    	while ( (count < totalesNota.size()) && !indExisteDivisa ) {
    		totalNotaContable = (NotaContableTotal)totalesNota.get(count);
    		
    		if ( totalNotaContable.getCodigoDivisa().equals(temaNotaContable.getCodigoDivisa())) {
    			indExisteDivisa = true;
    		} else {
    			count++;
    		}    			    		    			
    	}
    	
    	if ( indExisteDivisa ) {
    		// The found total is updated on the object taken from the list, and set writes that
    		// same object back at its index.
    		totalNotaContable.setTotal( totalNotaContable.getTotal() + temaNotaContable.getMonto() );    		
    		totalesNota.set(count, totalNotaContable);
    	} else {
			totalNotaContable = new NotaContableTotal();
			totalNotaContable.setCodigoDivisa(temaNotaContable.getCodigoDivisa());
			totalNotaContable.setTotal(temaNotaContable.getMonto());
    		totalesNota.add( totalNotaContable );
    	}
    	    	    	
    	return totalesNota;
    }
    
    
    /**
     * Recomputes the totals from an empty list over all temas. Temas whose divisa is the empty
     * string are skipped and add nothing.
     */
    private ArrayList getTotalesNota(ArrayList temasNotaContable) {    	    	
    	ArrayList totalesNota = new ArrayList();
    	NotaContableTema notaContableTema = new NotaContableTema();
    	
    	for(int count = 0; count < temasNotaContable.size(); count++) {
    		notaContableTema = (NotaContableTema)temasNotaContable.get(count);
    		if ( !notaContableTema.getCodigoDivisa().equals("")) {
    			totalesNota = addTotal(totalesNota, notaContableTema);	
    		}    		
    	}
    	
    	return totalesNota;
    }
    
    /**
     * Keeps one signed total per divisa for pending partidas: naturaleza "D" subtracts the importe
     * and any other value adds it. For USD partidas D 100 then C 30, the total goes from -100 to
     * -70. The first partida of a divisa starts its entry at minus or plus its own importe.
     */
    private ArrayList addTotalCruce(ArrayList totalesNota, NotaContableCrucePartidaPendiente partidaPendiente) {    	    	
    	
    	NotaContableTotal totalNotaContable = new NotaContableTotal();
    	int count = 0;
    	boolean indExisteDivisa = false;    	
    	
    	//Check if totalesNota contains the divisa of the current partidaPendiente
    	while ( (count < totalesNota.size()) && !indExisteDivisa ) {
    		totalNotaContable = (NotaContableTotal)totalesNota.get(count);
    		
    		if ( totalNotaContable.getCodigoDivisa().equals(partidaPendiente.getDivisa())) {
    			indExisteDivisa = true;
    		} else {
    			count++;
    		}    			    		    			
    	}
    	
    	if ( indExisteDivisa ) {    		
    		if ( partidaPendiente.getNaturaleza().equals("D"))
    			totalNotaContable.setTotal( totalNotaContable.getTotal() - partidaPendiente.getImporte());
    		else
    			totalNotaContable.setTotal( totalNotaContable.getTotal() + partidaPendiente.getImporte());
    		
    		totalesNota.set(count, totalNotaContable);
    	} else {
			totalNotaContable = new NotaContableTotal();
			totalNotaContable.setCodigoDivisa(partidaPendiente.getDivisa());
    		if ( partidaPendiente.getNaturaleza().equals("D"))
    			totalNotaContable.setTotal( partidaPendiente.getImporte() * -1.0 );
    		else
    			totalNotaContable.setTotal( partidaPendiente.getImporte() );
    		
    		totalesNota.add( totalNotaContable );
    	}    	    	    	    	
    	return totalesNota;
    }
    
    /**
     * Folds every selected partida into signed per-divisa totals. It starts from a new list on
     * each call, so repeated calls do not accumulate.
     */
    private ArrayList getTotalesNotaCruce(ArrayList partidasSeleccionadas) {    	    	
    	ArrayList totalesNota = new ArrayList();
    	NotaContableCrucePartidaPendiente partidaPendiente = new NotaContableCrucePartidaPendiente();
    	
    	for(int count = 0; count < partidasSeleccionadas.size(); count++) {
    		partidaPendiente = (NotaContableCrucePartidaPendiente)partidasSeleccionadas.get(count);
    		totalesNota = addTotalCruce(totalesNota, partidaPendiente);	    		    		
    	}
    	
    	return totalesNota;
    }
    
    /**
     * Returns false for an empty list. Otherwise it returns false as soon as a mandatory tema has
     * no fecha contable or a monto of exactly 0, and stops checking there. Temas that are not
     * mandatory never cause a false result.
     */
    private boolean validarTemasObligatorios(ArrayList temasNotaContable) {    	    	
    	NotaContableTema notaContableTema = new NotaContableTema();    	
    	int count = 0;
    	boolean indValido = true;    	
    	
    	if (temasNotaContable.size() != 0 ) {
	    	while ( (count < temasNotaContable.size()) && indValido ) {
	    		notaContableTema = (NotaContableTema)temasNotaContable.get(count);	    					
	    		
	    		if ( notaContableTema.isObligatorio() && ((notaContableTema.getFechaContable() == null) || (notaContableTema.getMonto() == 0)) ) {
	    			indValido = false;	    			
	    		} else  {
	    			count++;
	    		}    			    		    			
	    	}
    	} else {
    		indValido = false;
    	}
    	
    	return indValido;
    }
    
    /**
     * Counts the per-divisa totals that are not exactly 0 and returns true when at least one
     * exists; an empty list gives false. For totals USD 0 and COP 50 the count is 1 and the result
     * is true, while USD 0 alone gives false.
     */
    private boolean validarTotales(ArrayList totalesNotaContable) {    	    	    	
    	
    	NotaContableTotal notaContableTotal = new NotaContableTotal();    	
    	int count = 0;
    	int countDiferenteCero = 0;
    	
    	boolean indValido = false;    	
    	
    	if ( totalesNotaContable.size() != 0 ) {
	    	while ( count < totalesNotaContable.size() ) {
	    		notaContableTotal = (NotaContableTotal)totalesNotaContable.get(count);
	    		
	    		if ( notaContableTotal.getTotal() != 0 ) {
	    			countDiferenteCero++;
	    		}    			    		    			
	    		count++;
	    	}
    	}
    	
    	if ( countDiferenteCero == 0 )
    		indValido = false;
    	else
    		indValido = true;
    	
    	return indValido;
    }        

    /**
     * Single dispatcher for all actions. It reads the user code from the session and runs the
     * branch for fldAction, which sets errorMessage and a page code. A final switch then loads
     * whatever that page needs and forwards. Exceptions raised inside a branch's try block become
     * errorMessage, and the request still forwards to the chosen page with that message.
     */
    @SuppressWarnings("unused")
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {    	
    	// These locals start as empty objects, so a branch that does not set them, or stops part
    	// way, still leaves a non-null value. For example, instanciaRow is reused by the list page
    	// at the end.
    	Instancia 				instanciaRow = new Instancia();
    	Anexo					anexoRow = new Anexo();
    	ActividadRealizada		actividadRealizadaRow = new ActividadRealizada();
    	    	    	    	
		NotaContable			notaContable = new NotaContable();		
		Concepto				concepto = new Concepto();		
		Collection				temas = new ArrayList();
		Tema					tema = new Tema();		
		TipoEvento				tipoEvento = new TipoEvento();		
		Collection				impuestosTema = new ArrayList();
		TemaImpuesto			impuestoTema = new TemaImpuesto();		
		ArrayList				temasNotaContable = new ArrayList();	
		ArrayList				temasNotaContableCancelar = new ArrayList();			
    	NotaContableTema		temaNotaContable = new NotaContableTema();
		ArrayList				impuestosTemasNotaContable = new ArrayList();
		NotaContableTemaImpuesto impuestoTemaNotaContable = new NotaContableTemaImpuesto();
		Impuesto				impuesto = new Impuesto();
		RiesgoOperacional		riesgoOperacional = new RiesgoOperacional();
		
		ArrayList				totalesNota = new ArrayList();
										
		ArrayList				anexosTema = new ArrayList();
		Anexo					anexoTema = new Anexo();
		Anexo					anexoTemaAux = new Anexo();
		
		CausalDevolucion		causalDevolucion = new CausalDevolucion();
		Cliente					cliente = new Cliente();
		Tercero					tercero = new Tercero();
		Contrato				contrato = new Contrato();
		
		UsuarioModulo			usuarioModuloActual = new UsuarioModulo();
		UsuarioModulo			usuarioModulo = new UsuarioModulo();
		
		int 					codigoUsuarioAsignado = 0;
		
		int						count = 0;
		boolean					existeAnexo = false;				    	    	
    	    	    	
    	String					errorMessage = "";
    	// nextPage starts at 0. A branch that throws before choosing a page, or formExist for a
    	// note whose type is neither "R" nor "C", therefore ends on the list view.
    	int						nextPage = 0;
    	String					nextPageURL = "";

		String					action = this.getParameterString(request, "fldAction");
		String 					option = this.getParameterString(request, "fldOption");
		String 					optionTema = this.getParameterString(request, "fldOptionTema");
				
		HttpSession session = request.getSession();
		
		int codigoUsuario = 0;
		
		try {
			// The user code is read as an Integer from "fldCodigoUsuarioNC". If the attribute is
			// missing, intValue throws NullPointerException, which is caught and leaves 0; a code
			// of 0 routes to the login view.
			codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch(Exception le_e) {
			codigoUsuario = 0;
		}
					
    	// Echoes the tema index, option and optionTema so the JSP can keep the same tab and tema
    	// selected after the round trip.
    	request.setAttribute("indiceTema", this.getParameterString(request, "fldIndiceTema"));    	    	
    	
    	request.setAttribute("option", option);
    	request.setAttribute("optionTema", optionTema);
    	    	
    	// The list page number defaults to "1" when the parameter is absent or empty.
    	request.setAttribute("fldPage", ( this.getParameterString(request, "fldPage").equals("") ? "1" : this.getParameterString(request, "fldPage")) );
    				        
        
        
		// A session without a user code skips every action and goes straight to login.
		if ( codigoUsuario == 0 ) {
			nextPage = 3;
		} else if ( action.equals("list") ) {			
			request.setAttribute("fldPage", this.getParameterString(request, "fldPage").equals("") ? "1" : this.getParameterString(request, "fldPage"));
			nextPage = 0;
		} else if( action.equals("formExist") )	{				
				// Loads a note for editing. The instance gives the note code, and the note's type
				// picks the registro form (type "R", page 1) or the cruce form (type "C", page
				// 11). Everything is stored in the session because later actions read it back
				// there instead of querying again.
				try {
					//Get required data to show	    		
					instanciaRow = notasContablesManager.getInstancia(this.retrieveInstanciaData(request));
					session.setAttribute("instancia",instanciaRow);
					
					notaContable.setCodigo(instanciaRow.getCodigoNotaContable());
					
					notaContable = notasContablesManager.getNotaContable(notaContable);
					session.setAttribute("notaContable", notaContable);
										
					//If nota contable is of type R
					if ( notaContable.getTipoNota().equals("R")) {
						concepto.setCodigo(notaContable.getCodigoConcepto());						
						concepto = notasContablesManager.getConcepto(concepto);					
						session.setAttribute("conceptoSeleccionado", concepto);
						
						// Sucursales are loaded per concepto through cargaAltamiraManager for the
						// form's sucursal selectors.
						session.setAttribute("sucursales", cargaAltamiraManager.getSucursalesPorConcepto(concepto));

						tema.setCodigoConcepto(notaContable.getCodigoConcepto());
						tema.setEstado("A");
                		
                		// Only temas in state "A" of the note's concepto are listed. The order
                		// returned here fixes the fldIndiceTema values that every later action
                		// uses.
                		temas = notasContablesManager.getTemasPorConceptoYEstado(tema);
                		
                		if ( temas.size() != 0) {
                			Iterator itTemas = temas.iterator();
	    	        		
	    	        		while ( itTemas.hasNext() ) {
	    	        			tema = (Tema)itTemas.next();
	    	    				
	    	    				temaNotaContable = new NotaContableTema();
	    	    				
	    	    				// Each concepto tema is paired with the note's saved row. When no
	    	    				// saved row exists, the returned row has codigoTema 0, and setting
	    	    				// the tema code makes it an entry the user can fill in.
	    	    				temaNotaContable = notasContablesManager.getTemaNotaContablePorNotaContableYTema(notaContable.getCodigo(), tema.getCodigo());
	    	    				
	    	    				//If tema does not exist for nota contable, set the codigo of the tema
	    	    				if ( temaNotaContable.getCodigoTema() == 0 ) {
	    	    					temaNotaContable.setCodigoTema(tema.getCodigo());
	    	    				}
	    	    				//Get anexos for tema nota contable
	    	    				anexoTema.setCodigoTema(temaNotaContable.getCodigo());
	    	    				anexosTema = new ArrayList( notasContablesManager.getAnexosPorTema(anexoTema) );
	    	    				
	    	    				//Get riesgo operacional for tema nota contable
	    	    				riesgoOperacional = notasContablesManager.getRiesgoPorNotaContableYTemaNotaContable(notaContable.getCodigo(), temaNotaContable.getCodigo());
	    	    				
	    	    				impuestosTemasNotaContable = new ArrayList();
	    	    				//Get impuestos for temaConcepto	    				
	    	    				impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());
	    	            		if ( impuestosTema.size() != 0) {	    	            			
	    	            			Iterator itImpuestosTema = impuestosTema.iterator();	    	            			
	    	            			
	    			        		while ( itImpuestosTema.hasNext() ) {
	    			        			impuestoTema = (TemaImpuesto)itImpuestosTema.next();	    			        			
	    			        			
	    			        			impuestoTemaNotaContable = new NotaContableTemaImpuesto();
	    			        			
	    			        			//Retrieve each impuesto	    			        			
	    			        			impuestoTemaNotaContable = notasContablesManager.getImpuestoPorNotaContableYTemaNotaContableYImpuesto(notaContable.getCodigo(), temaNotaContable.getCodigo(), impuestoTema.getCodigoImpuesto());
	    			        			//Add each impuesto	    			        				    			        			
	    			        			impuestosTemasNotaContable.add(impuestoTemaNotaContable);
	    			        			
	    			        		}	    	            			            			
	    	            		}
	    	            		
    			        		//Add impuestos for the tema
	    			        	temaNotaContable.setImpuestoTema( impuestosTemasNotaContable );

	    			        	//Add anexos for the tema
	    			        	temaNotaContable.setAnexoTema( anexosTema );
	    			        	
	    			        	//Add riesgo operacional for the tema
	    			        	temaNotaContable.setRiesgoOperacional( riesgoOperacional );
	    			        	
	    			        	//Add new tema to arrayList for concept
	    	    				temasNotaContable.add(temaNotaContable);	    				
	    	        		}	    			    		
                		}
                		
                		// temasConcepto is the central session list: the edit actions read it,
                		// change the entry at fldIndiceTema and write it back.
                		session.setAttribute("temasConcepto", temasNotaContable);
                		
                		//Get totals for the nota contable
	    				totalesNota = new ArrayList(notasContablesManager.getTotalesPorNotaContable(notaContable.getCodigo()));
	    				
	    				session.setAttribute("totalesNota", totalesNota);
	    				        		
	    	        	session.setAttribute("divisas", cargaAltamiraManager.getDivisas());
	    	        	
	    	        	session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());
	    	        
	    	        	tipoEvento.setEstado("A");
	    				session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));	    				 
	    				
	    				nextPage = 1;	    				
					} else if ( notaContable.getTipoNota().equals("C")) {
						// For a cruce note, the selected partidas go into the session, and the
						// totals are computed from a copy of that collection, with "D" partidas
						// counted as negative.
						session.setAttribute("partidasSeleccionadas", notasContablesManager.getCrucesPartidasPendientesPorNotaContable(notaContable.getCodigo()) );
						session.setAttribute("totalesNotaContableCruce", this.getTotalesNotaCruce(new ArrayList( (ArrayList)session.getAttribute("partidasSeleccionadas")) )); 						
						
						nextPage = 11;
					}
				} 
				catch( Exception le_e ) {
					// The raw exception text is shown without getError mapping. nextPage stays 0,
					// so a load failure lands on the list view.
					errorMessage = le_e.getMessage();
				}
		} else if ( action.equals("addAnexo") )	{
				// Adds a named anexo to the tema being edited without touching the database. The
				// tema is first rebuilt from the form so unsaved edits survive the round trip.
				notaContable = this.retrieveNotaContableData(request);
				request.setAttribute("notaContable", notaContable);
    			
    			//Retrieve curent tema data
    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
				
				try	{
					//First retrieve anexo data
					anexoRow = retrieveAnexoData(request);					
					
					// A blank name is refused. A name exactly equal to an existing anexo of the
					// same tema is refused as a duplicate; both names are normalized, since they
					// come through getParameterStringUpper.
					if ( !anexoRow.getNombre().trim().equals("") ) {
						//Get anexos for current tema
						anexosTema = temaNotaContable.getAnexoTema();
						
						//Check if anexo already exist
						existeAnexo = false;
						
						for(count = 0; count < anexosTema.size(); count++) {
							anexoTemaAux = (Anexo)anexosTema.get(count);
							
							if(anexoTemaAux.getNombre().equals(anexoRow.getNombre())) {
								existeAnexo = true;
								break;
							}
							
						}
						
						//If anexo does not exist, add it into the collection 							    						
						if ( !existeAnexo ) {    					
							anexosTema.add( anexoRow );
							
							// Set the anexos in the tema
							temaNotaContable.setAnexoTema( anexosTema );						
							
							//Set tema with the new anexo
							temasNotaContable.set(this.getParameterInt(request, "fldIndiceTema"), temaNotaContable);
							
							session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
	    					session.setAttribute("temasConcepto", temasNotaContable);
													    						
						} else {
							errorMessage = "Ya existe un Anexo con ese nombre";
						}
					} else {
						errorMessage = "El nombre del Anexo no puede estar en blanco";
					}    					    					    				
				} 
				catch( Exception le_e )	{						
					errorMessage = le_e.getMessage();						
				}
				
				// Every outcome, whether success or an error message, returns to the registro
				// form.
				nextPage = 1;
	    	} else if ( action.equals("deleteAnexo") )	{    			    			
					
				//Retrieve curent tema data
    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
    			
				// Removes an anexo by its position fldIndiceAnexo in the tema's list.
				// getParameterInt returns int, so ArrayList.remove(int) removes by index. An index
				// out of range throws IndexOutOfBoundsException, which this catch turns into
				// errorMessage.
				try	{
					//Get anexos for current tema 
					temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
					anexosTema = temaNotaContable.getAnexoTema();
					
					//Delete anexo from collection
					anexosTema.remove( this.getParameterInt(request, "fldIndiceAnexo") );
					
					//Set anexos in current tema
					temaNotaContable.setAnexoTema( anexosTema );
					
					//Set tema with the updated anexos
					temasNotaContable.set(this.getParameterInt(request, "fldIndiceTema"), temaNotaContable);
					
					session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
					session.setAttribute("temasConcepto", temasNotaContable);
				} 
				catch( Exception le_e )	{						
					errorMessage = le_e.getMessage();						
				}
				nextPage = 1;
	    	} else if ( action.equals("addTema") )	{
		    		// Commits the edited tema into temasConcepto at fldIndiceTema and recomputes
		    		// the per-divisa totals over all temas, so a changed monto or divisa shows at
		    		// once.
		    		notaContable = this.retrieveNotaContableData(request);
		    		request.setAttribute("notaContable", notaContable);
		    		
		    		//Retrieve tema data
        			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
        			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
        			
        			//Replace the tema into the collection
        			temasNotaContable.set(this.getParameterInt(request, "fldIndiceTema"), temaNotaContable);	    						    				
    				
        			// After the commit the form goes back to the tema list. The selected tema, the
        			// client and tercero lookups, the contract lists, riesgo operacional and both
        			// indicator flags are reset so the next tema starts empty.
        			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
            		session.setAttribute("temasConcepto", temasNotaContable);
            		
            		totalesNota = this.getTotalesNota(temasNotaContable);
            		
            		session.setAttribute("totalesNota", totalesNota);
            		
            		session.setAttribute("cliente1Encontrado", new Cliente());
                	session.setAttribute("cliente2Encontrado", new Cliente());
                	session.setAttribute("tercero1Encontrado", new Tercero());
                	session.setAttribute("tercero2Encontrado", new Tercero());
                	session.setAttribute("contratosTercero1", new ArrayList());
                	session.setAttribute("contratosTercero2", new ArrayList());
                	
                	session.setAttribute("riesgoOperacional", new RiesgoOperacional());
                	
                	session.setAttribute("indCargueImpositiva", "F");
                	session.setAttribute("indRiesgoOperacional", "F");
            		
	    			nextPage = 1;
	    	} else if( action.equals("searchClienteTercero1") )	{
	    		notaContable = this.retrieveNotaContableData(request);
	    		request.setAttribute("notaContable", notaContable);
	    		
	    		//Retrieve curent tema data
    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
    			session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
    			
    			try {
    				cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());    				
    				cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
    				
    				cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
    				
    				if ( !cliente.getNumeroIdentificacion().equals("") ) {
    					session.setAttribute("cliente1Encontrado", cliente);
    					
    					contrato.setNumeroCliente(cliente.getNumeroCliente());
    					session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));
    					
    					// When the second slot is still empty, the first result is copied there
    					// and the tema's second identification is set to the first, so one search
    					// fills both sides. The session must already hold "cliente2Encontrado",
    					// which addTema and backViewTema reset to an empty Cliente. If it is
    					// absent, the cast gives null and the call throws, and the catch reports
    					// the error.
    					if (( (Cliente)session.getAttribute("cliente2Encontrado")).getNumeroIdentificacion().equals("")) {
	    					session.setAttribute("cliente2Encontrado", cliente);
	    					session.setAttribute("contratosTercero2", (Collection)session.getAttribute("contratosTercero1"));
	    					
	    					temaNotaContable.setTipoIdentificacion2(temaNotaContable.getTipoIdentificacion1());
    						temaNotaContable.setNumeroIdentificacion2(temaNotaContable.getNumeroIdentificacion1());
	    				}
    					
    				} else {
    					tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());    				
	    				tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
	    				
	    				tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	    				
	    				if ( !tercero.getTipoIdentificacion().equals("") ) {
	    					session.setAttribute("tercero1Encontrado", tercero);
	    					
							if ((( (Tercero)session.getAttribute("tercero2Encontrado")).getNumeroIdentificacion()).equals("") ) {
								session.setAttribute("tercero2Encontrado", tercero);
	    					}
	    					
	    				} else {
		    				errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
	    				}    					    					
    				}    				    				    				    			
    			} catch(Exception le_e) {    				
    				// Backend errors go through getError so that coded messages are shown in their
    				// mapped text.
    				errorMessage = this.getError( le_e.getMessage() );
    			}	    			    			
    			nextPage = 1;
	    	} else if( action.equals("searchClienteTercero2") )	{
	    		notaContable = this.retrieveNotaContableData(request);
	    		request.setAttribute("notaContable", notaContable);
	    		
	    		//Retrieve curent tema data
    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
    			session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
    			
    			try {
    				cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());    				
    				cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
    				
    				cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
    				
    				if ( !cliente.getNumeroIdentificacion().equals("") ) {
    					session.setAttribute("cliente2Encontrado", cliente);
    					
    					contrato.setNumeroCliente(cliente.getNumeroCliente());
    					session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));
    					
    					if (( (Cliente)session.getAttribute("cliente1Encontrado")).getNumeroIdentificacion().equals("")) {
	    					session.setAttribute("cliente1Encontrado", cliente);
	    					session.setAttribute("contratosTercero1", (Collection)session.getAttribute("contratosTercero2"));
	    					
	    					temaNotaContable.setTipoIdentificacion1(temaNotaContable.getTipoIdentificacion2());
    						temaNotaContable.setNumeroIdentificacion1(temaNotaContable.getNumeroIdentificacion2());
	    				}
    					
    				} else {
    					tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());    				
	    				tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
	    				
	    				tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	    				
	    				if ( !tercero.getTipoIdentificacion().equals("") ) {
	    					session.setAttribute("tercero2Encontrado", tercero);
	    					
							if ((( (Tercero)session.getAttribute("tercero1Encontrado")).getNumeroIdentificacion()).equals("") ) {
								session.setAttribute("tercero1Encontrado", tercero);
	    					}
	    					
	    				} else {
		    				errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
	    				}    					    					
    				}    				    				    				    			
    			} catch(Exception le_e) {
    				errorMessage = this.getError( le_e.getMessage() );
    			}	    			    			
    			nextPage = 1;
        	} else if (action.equals("viewImpuestos")) {        		
	    			notaContable = this.retrieveNotaContableData(request);
	    			request.setAttribute("notaContable", notaContable);
	    			
	    			//Retrieve curent tema data
	    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
	    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
	    			session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
	    			
	    			//Get impuestos for selected tema
	    			try {
	    				// If this lookup fails, impuestosTema keeps its starting value, an empty
	    				// list, so no rows are calculated.
	    				impuestosTema = notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());
	    			} catch( Exception le_e )	{						
						errorMessage = this.getError(le_e.getMessage());						
					}
	    			
					count = 0;
					
					impuestosTemasNotaContable = temaNotaContable.getImpuestoTema();
					
	    			if ( impuestosTema.size() != 0) {	    	            			
            			Iterator itImpuestosTema = impuestosTema.iterator();	    	            			
            			
		        		while ( itImpuestosTema.hasNext() ) {
		        			impuestoTema = (TemaImpuesto)itImpuestosTema.next();	    			        			
		        			
		        			impuesto = new Impuesto();		        			
		        			impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
		        			
		        			//Retrieve value from impuesto table
		        			try {
		        				// When getImpuesto throws, impuesto stays the new object carrying
		        				// only the code, and the calculation goes on with that object's
		        				// valor.
		        				impuesto = notasContablesManager.getImpuesto(impuesto);
		        			} catch( Exception le_e )	{						
								errorMessage = this.getError(le_e.getMessage());						
							}
		        			
		        			// The pairing is by position: the tema's impuesto list must hold at
		        			// least as many rows as the tema has impuestos, in the same order, or
		        			// get throws IndexOutOfBoundsException.
		        			impuestoTemaNotaContable = (NotaContableTemaImpuesto)impuestosTemasNotaContable.get(count);
		        			
		        			//Set data of current value
		        			impuestoTemaNotaContable.setCodigoTemaNotaContable( temaNotaContable.getCodigoTema());
		        			impuestoTemaNotaContable.setCodigoImpuesto( impuestoTema.getCodigoImpuesto());
		        			impuestoTemaNotaContable.setBase( temaNotaContable.getMonto());
		        			impuestoTemaNotaContable.setCalculado((impuestoTemaNotaContable.getBase() * (impuesto.getValor() / 100.0)) );
		        			
		        			impuestosTemasNotaContable.set( count, impuestoTemaNotaContable);	    	    	    					        			
		        			        			
		        			count++;
		        		}	    	            			            			
	            	}	    			
					
					session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);					
					
					// "T" tells the form the taxes have been computed; formExistTema derives the
					// same flag from the first row's calculado.
					session.setAttribute("indCargueImpositiva", "T");
					
	    			nextPage = 1;
	        	} else if ( action.equals("changeImporte") ) {
	        		notaContable = this.retrieveNotaContableData(request);
	    			request.setAttribute("notaContable", notaContable);
	    			
	    			//Retrieve curent tema data
	    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
	    			temaNotaContable = this.retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema")) ).getImpuestoTema() );
	    			session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
	    			
	    			//Get impuestos for selected tema
	    			try {
	    				impuestosTema = notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());
	    			} catch( Exception le_e )	{						
						errorMessage = this.getError(le_e.getMessage());						
					}
	    			
					count = 0;
					
					impuestosTemasNotaContable = temaNotaContable.getImpuestoTema();
					
					if ( impuestosTema.size() != 0) {	    	            			
            			Iterator itImpuestosTema = impuestosTema.iterator();	    	            			
            			
		        		while ( itImpuestosTema.hasNext() ) {
		        			impuestoTema = (TemaImpuesto)itImpuestosTema.next();	    			        			
		        			
		        			impuesto = new Impuesto();		        			
		        			impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
		        			
		        			//Retrieve value from impuesto table
		        			try {
		        				impuesto = notasContablesManager.getImpuesto(impuesto);
		        			} catch( Exception le_e )	{						
								errorMessage = this.getError(le_e.getMessage());						
							}
		        			
		        			impuestoTemaNotaContable = (NotaContableTemaImpuesto)impuestosTemasNotaContable.get(count);
		        			
		        			//Set data of current value
		        			impuestoTemaNotaContable.setCodigoTemaNotaContable( temaNotaContable.getCodigoTema());
		        			impuestoTemaNotaContable.setCodigoImpuesto( impuestoTema.getCodigoImpuesto());
		        			impuestoTemaNotaContable.setBase( 0.0 );
		        			impuestoTemaNotaContable.setCalculado( 0.0 );
		        			
		        			impuestosTemasNotaContable.set( count, impuestoTemaNotaContable);
		        			
		        			count++;
		        		}	    	            			            			
	            	}	    			
					
					session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);
					
					session.setAttribute("indCargueImpositiva", "F");
	        		
	    			nextPage = 1;
	        	} else if ( action.equals("backViewTema") ) {
	        			//Reset temporal data into session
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
	                	
	                	// This request attribute overrides the optionTema echoed at the start of
	                	// the request, so the form opens with no tema selected.
	                	request.setAttribute("optionTema", "");
	        			
	        			nextPage = 1;
	        	} else if (action.equals("viewDetail")) {		
		    			try	{
		    				instanciaRow = this.retrieveInstanciaData(request);
		    				actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
		    				
		    				request.setAttribute("actividadesRealizadas", notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));    				
		    			} catch( Exception le_e )	{						
							errorMessage = le_e.getMessage();						
						}
		    			    			
		    			nextPage = 2;
		    	} else if(action.equals("formExistTema")) {
			    		
			    		// Opens one tema of the loaded note for editing, taking it straight from
			    		// temasConcepto rather than from the form.
			    		notaContable = (NotaContable)session.getAttribute("notaContable");
	
						try	{
							//Get required data to show	    		
			    			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");		
			    			// temasConceptoCancelar refers to the same list object as
			    			// temasConcepto, not a copy, so later edits to temasConcepto are
			    			// visible through it too.
			    			temasNotaContableCancelar = temasNotaContable;			    			
			    			temaNotaContable = (NotaContableTema)temasNotaContable.get( this.getParameterInt(request, "fldIndiceTema"));			    			
			    			
			    			session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
		    				session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);
		    				
	        				// For each non-empty identification number, the cliente, its contratos
	        				// and the tercero are reloaded so the form can show them. If the
	        				// returned cliente has an empty numeroCliente, the not-found message
	        				// is set, but the tercero lookup still runs.
	        				if ( !temaNotaContable.getNumeroIdentificacion1().equals("") ) {
	        					try	{
	        						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());    				
		    	    				cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
	        						
		    	    				cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
		    	    				
		    	    				session.setAttribute("cliente1Encontrado", cliente);
		    	    				
		    	    				if ( !cliente.getNumeroCliente().equals("") ) {
		    	    					contrato.setNumeroCliente(cliente.getNumeroCliente());
		    	    					session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));
		    	    				} else {
		    	    					errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
		    	    				}
		    	    				
		    	    				tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
	        						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
	        						
	        						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	        						
	        						session.setAttribute("tercero1Encontrado", tercero);
	                        					
	        					} catch(Exception le_e) {    				
		    	    				errorMessage = this.getError( le_e.getMessage() );
		    	    			}
	            			}
	        				
	        				if ( !temaNotaContable.getNumeroIdentificacion2().equals("") ) {
	        					try	{
	        						cliente = new Cliente();
	        						cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());    				
		    	    				cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
	        						
		    	    				cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
		    	    				
		    	    				session.setAttribute("cliente2Encontrado", cliente);
		    	    				
		    	    				if ( !cliente.getNumeroCliente().equals("") ) {
		    	    					contrato.setNumeroCliente(cliente.getNumeroCliente());
		    	    					session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));
		    	    				} else {
		    	    					errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
		    	    				}
		    	    				
		    	    				tercero = new Tercero();
		    	    				tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
	        						tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
	        						
	        						tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	        						
	        						session.setAttribute("tercero2Encontrado", tercero);
	                        					
	        					} catch(Exception le_e) {    				
		    	    				errorMessage = this.getError( le_e.getMessage() );
		    	    			}
	            			} 
	        				
		    				try {
		    					// The tax flag is "T" only when the first impuesto row has a
		    					// non-zero calculado. A tema with no impuesto rows makes get(0)
		    					// throw, and the catch sets "F".
		    					if ( ((NotaContableTemaImpuesto)temaNotaContable.getImpuestoTema().get(0)).getCalculado() != 0 )
		    						session.setAttribute("indCargueImpositiva", "T");
		    					else    	    				
			    					session.setAttribute("indCargueImpositiva", "F");	
		    				} catch(Exception le_e) {
		    					session.setAttribute("indCargueImpositiva", "F");
		    				}
		    					
		    				try {
		    					// The riesgo flag is "T" when a riesgo clase code is present. A
		    					// null riesgo or a null code makes the call throw, and the catch
		    					// sets "F".
		    					if ( !temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")) 
		    						session.setAttribute("indRiesgoOperacional", "T");
		    					else    	    				
			    					session.setAttribute("indRiesgoOperacional", "F");	
			    			} catch(Exception le_e) {
			    				session.setAttribute("indRiesgoOperacional", "F");
		    				}
		    				
						}
						catch( Exception le_e )	{						
							errorMessage = this.getError(le_e.getMessage());						
						}
						
						nextPage = 1;
			}	else if ( action.equals("aprobar") ) {
	    			try	{
	    				instanciaRow = this.retrieveInstanciaData(request);
	    				instanciaRow = notasContablesManager.getInstancia(instanciaRow);
	    				
	    				//Verify if there is a user assigned to the next activity, before we update the instancia
	    				errorMessage = notasContablesManager.verificarUsuarioSiguienteActividad(instanciaRow, codigoUsuario, true, 0);
	    				
	    				/*A user is assigned to the next activity or there is no error*/
	    				if ( errorMessage.equals("") ) {	    					
	    					codigoUsuarioAsignado = notasContablesManager.siguienteActividad(instanciaRow, (Collection)session.getAttribute("temasConcepto"), (Collection)session.getAttribute("totalesNota"), codigoUsuario, true, 0);
		    				
		    				// nextPage is set before the user lookups and the mail. If those steps
		    				// fail, the request still lands on the list, with the instance already
		    				// advanced and the error shown.
		    				nextPage = 0;
		    				
		    				// 1.Get emails of the sender and the recipient, get the codigos
		    				usuarioModulo.setCodigo(codigoUsuarioAsignado);
		    				// Both users are loaded by code to read their mail addresses;
		    				// sendEmail receives the assigned user's address first and the current
		    				// user's address second.
		    				usuarioModulo = notasContablesManager.getUsuarioModulo(usuarioModulo);
		    				
		    				usuarioModuloActual.setCodigo(codigoUsuario);
		    				usuarioModuloActual = notasContablesManager.getUsuarioModulo(usuarioModuloActual);
		    				
		    				//Send e-mail to the assigned user	    				
		    				enviarEMail.sendEmail( usuarioModulo.geteMailModificado(), usuarioModuloActual.geteMailModificado(), "Módulo Notas Contables - Registro para aprobar", "Por favor ingrese al módulo de Notas Contable, se le ha asignado un registro que requiere su verificación");
	    					
	    				} else {
	    					// A non-empty verification message is shown on the error view, and
	    					// siguienteActividad is not called.
	    					nextPage = 10;
	    				}	    				
	    			} catch( Exception le_e )	{						
						errorMessage = le_e.getMessage();
					}
					
	    	} else if ( action.equals("rechazar") ) {
	    			// Same sequence as aprobar, but with false and the causal code from
	    			// fldCodigoCausalDevolucion. That code is passed to both the verification and
	    			// the advance, so both judge the same return path.
	    			try	{
	    				instanciaRow = this.retrieveInstanciaData(request);
	    				instanciaRow = notasContablesManager.getInstancia(instanciaRow);
	    				
	    				//Verify if there is a user assigned to the next activity, before we update the instancia
	    				errorMessage = notasContablesManager.verificarUsuarioSiguienteActividad(instanciaRow, codigoUsuario, false, this.getParameterInt(request, "fldCodigoCausalDevolucion"));
	    				
	    				/*A user is assigned to the next activity or there is no error*/
	    				if ( errorMessage.equals("") ) {	    					
	    					codigoUsuarioAsignado = notasContablesManager.siguienteActividad(instanciaRow, (Collection)session.getAttribute("temasConcepto"), (Collection)session.getAttribute("totalesNota"), codigoUsuario, false, this.getParameterInt(request, "fldCodigoCausalDevolucion"));
		    				
		    				nextPage = 0;
		    				
		    				// 1.Get emails of the sender and the recipient, get the codigos
		    				usuarioModulo.setCodigo(codigoUsuarioAsignado);
		    				usuarioModulo = notasContablesManager.getUsuarioModulo(usuarioModulo);	    				
		    				
		    				usuarioModuloActual.setCodigo(codigoUsuario);
		    				usuarioModuloActual = notasContablesManager.getUsuarioModulo(usuarioModuloActual);
		    				
		    				//Send e-mail to the assigned user	    				
		    				enviarEMail.sendEmail( usuarioModulo.geteMailModificado(), usuarioModuloActual.geteMailModificado(), "Módulo Notas Contables - Registro rechazado", "Por favor ingrese al módulo de Notas Contable, se le ha asignado un registro que requiere su verificación");
	    					
	    				} else {
	    					nextPage = 10;
	    				}
	    			} catch( Exception le_e )	{						
						errorMessage = le_e.getMessage();
					}					
	    	} else if ( action.equals("viewDetail") ) {		
	    			try	{
	    				instanciaRow = this.retrieveInstanciaData(request);
	    				actividadRealizadaRow.setCodigoInstancia(instanciaRow.getCodigo());
	    				
	    				request.setAttribute("actividadesRealizadas", notasContablesManager.getActividadesRealizadasPorInstancia(actividadRealizadaRow));    				
	    			} catch( Exception le_e )	{						
						errorMessage = le_e.getMessage();						
					}
	    			    			
	    			nextPage = 2;
	    	} else if (action.equals("addObservacion")) {
				// Observations are added or deleted directly through the session bean with the
				// session's user code, and then the registro form is shown again.
				try {
					notasContablesManager.addObservacion(this.retrieveObservacionData(request), codigoUsuario);
				} catch(Exception le_e) {
					errorMessage = le_e.getMessage();
				}		        			        			
        		
    			nextPage = 1;						
	    	} else if (action.equals("deleteObservacion")) {
	    		try {
					notasContablesManager.deleteObservacion(this.retrieveObservacionData(request), codigoUsuario);
				} catch(Exception le_e) {
					errorMessage = le_e.getMessage();
				}		        			        			
        		
    			nextPage = 1;			    			
	    	} else {
	    		// An empty or unknown fldAction shows the list.
	    		nextPage = 0;
	    	}
					    
	    // Whatever page a branch chose, a request without a user code ends on login.
	    if ( codigoUsuario == 0 ) {
	    	nextPage = 3;
	    }
	    
        // Forward to the next page.
        switch( nextPage ) {
        	// The list page refreshes the maximum amounts in the session and lists the instances
        	// for the current user. The session user code is set on instanciaRow just before that
        	// query.
        	case 0:
	        		try {
	        			session.setAttribute("montosMaximos", notasContablesManager.getMontoMaximos());
	    			} catch(Exception le_e) {
	    				errorMessage = le_e.getMessage();
	    			}

	        		instanciaRow.setCodigoUsuarioActual(codigoUsuario);
	        		
	        		try {	        			
	        			request.setAttribute("instancias", notasContablesManager.getInstanciasPorUsuario(instanciaRow));        			
	        		} catch(Exception le_e) {
	        			errorMessage = le_e.getMessage();
	        		}	        		
	        		nextPageURL = this.cs_LIST_VIEW;
	        		
	        		break;
        	case 1:
        			// Both form pages need the active return causes for the reject option, and
        			// these are reloaded into the session every time the form is shown.
        			causalDevolucion.setEstado("A");
	        		try {
	        			session.setAttribute("causalesDevolucion", notasContablesManager.getCausalesDevolucionPorEstado(causalDevolucion));
	    			} catch(Exception le_e) {
	    				errorMessage = le_e.getMessage();
	    			}	        		
	        		nextPageURL = this.cs_FORM_REGISTRO_VIEW;
	        		
	        		break;
        	case 2:
        			nextPageURL = this.cs_DETAIL_VIEW;        		        		
	        		break;
        	case 3:
        			nextPageURL = this.cs_LOGIN_VIEW;
	        		
	        		break;
        	// Verification messages from aprobar and rechazar reach this page through
        	// errorMessage.
        	case 10:
        			nextPageURL = this.cs_ERROR_VIEW;
	        		
	        		break;
        	case 11:
	        		causalDevolucion.setEstado("A");
	        		try {
	        			session.setAttribute("causalesDevolucion", notasContablesManager.getCausalesDevolucionPorEstado(causalDevolucion));
	    			} catch(Exception le_e) {
	    				errorMessage = le_e.getMessage();
	    			}
	        		nextPageURL = this.cs_FORM_CRUCE_VIEW;
	        		
	        		break;	        		
        }
        
        // errorMessage is the empty string when nothing failed and holds the message otherwise, so
        // the JSPs can test it against an empty string.
        request.setAttribute("errorMessage", errorMessage);
        
        // Every page code set above has a case in the switch, so nextPageURL holds a view path by
        // this point.
        getServletContext().getRequestDispatcher(nextPageURL).forward(request,response);        		
	}      
}
