/*
 * Runs the web form that builds and registers an accounting note from the topics of a chosen
 * concept. Both GET and POST go to processRequest, which dispatches on fldAction, reads and
 * rewrites state held in the HTTP session (the topic list "temasConcepto", per-currency totals
 * "totalesNota", the entry being edited, client and third-party lookups, and "T"/"F" flags) and
 * forwards to the form, result, login or error JSP. A typical sequence is a reset, then
 * changeConcepto to build one entry per active topic, formExistTema to open an entry, search or
 * tax actions while editing, addTema or cancelEditTema to close it, and finally add to validate,
 * persist and send an approval email. The private helpers read parameters with defaults, rebuild
 * an entry from the posted fields while carrying over the session entry's annexes and operational
 * risk, and sum amounts per currency.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.NotaContableTemaImpuesto;
import com.torleren.bbva.notascontables.dto.NotaContableTotal;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
 * Servlet implementation class RegistroNotaContableServlet
 */
public class RegistroNotaContableServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
	/**
	 * The two session-bean access objects and the mail sender are created once with the servlet
	 * instance, so every request handled by this instance uses the same three objects.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean  cargaAltamiraManager  = new CargaAltamiraSessionAccessBean();
	private EMailSender   					enviarEMail 		  = new EMailSender();
	
	/**
	 * The JSP pages this servlet forwards to.
	 */
	private String cs_ERROR_VIEW  = "/pages/NotaContableErrorView.jsp";
	private String cs_FORM_VIEW   = "/pages/NotaContableFormView.jsp";
	private String cs_RESULT_VIEW = "/pages/NotaContableResultView.jsp";
	private String cs_LOGIN_VIEW  = "/pages/LoginView.jsp";
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public RegistroNotaContableServlet() {
        super();
    }
    
	/**
	 * Returns 0 when the parameter is absent or empty; any other text must parse as an integer, so
	 * a value such as "3a" throws NumberFormatException to the caller.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals(""))?new Integer(request.getParameter(fieldName)).intValue():new Integer(0).intValue();
	}

	/**
	 * Maps a missing parameter to the empty string, so callers can compare with equals("") without
	 * a null check.
	 */
	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null)?"":request.getParameter(fieldName);
	}
	
	/**
	 * An absent parameter gives ""; a present one goes through StringUtils.getStringNormalized,
	 * which is used here for free-text fields such as the description and annex name.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null)?"":StringUtils.getStringNormalized(request.getParameter(fieldName));
	}

	/**
	 * An absent parameter falls back to the no-argument DateUtils.getSQLDate(); a present one is
	 * parsed with the given pattern, which the callers pass as "dd-MM-yyyy".
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return (request.getParameter(fieldName) == null)?DateUtils.getSQLDate():DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}
	
	/**
	 * Turns an exception message of the form "CODE: text" into the text stored under the key
	 * "NotaContable.CODE"; for example "E05: duplicado" looks up "NotaContable.E05".
	 */
	private String getError(String errorMessage){
		String codigo  = "";
		String mensaje = "";
		
		try{
			// With no colon, indexOf returns -1 and substring throws; a null message throws as
			// well, so both cases land in the catch.
			codigo  = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("NotaContable"+"."+codigo);
		}catch(Exception ex){
			// Any failure, including one from the Messages lookup, returns the raw message
			// unchanged, and a null message stays null.
			mensaje = errorMessage;
		}
		
		return mensaje;
	}
	
	/**
	 * GET and POST are handled identically, so every action can be triggered by either method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Get the request parameters
	 * 
	 * @param request
	 */
	private Tema retrieveTemaData(HttpServletRequest request) throws ServletException, IOException {
		// Only the topic code is read; an absent or empty fldCodigoTema gives 0.
		Tema row = new Tema();

		row.setCodigo(getParameterInt(request, "fldCodigoTema"));
		
		return row;
	}

	/**
	 * Get the request parameters
	 * 
	 * @param request
	 */
	private NotaContable retrieveNotaContableData(HttpServletRequest request) throws ServletException, IOException {
		// Builds the note header from the posted concept, origin branch and event type; the
		// numeric fields follow getParameterInt, so a blank field becomes 0.
		NotaContable row = new NotaContable();

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoConcepto(getParameterInt(request, "fldCodigoConcepto"));
		row.setCodigoSucursalOrigen(getParameterString(request, "fldCodigoSucursalOrigen"));
		row.setCodigoTipoEvento(getParameterInt(request, "fldCodigoTipoEvento"));
		// The note type is fixed to "R" whatever the form sends.
		row.setTipoNota("R");
		
		return row;
	}

	/**
	 * Get the request parameters
	 * 
	 * @param request
	 */
	private ArrayList retrieveTemaImpuestoData(HttpServletRequest request, ArrayList impuestos) throws ServletException, IOException {
		// Applies the posted exemption choices to the given tax rows in place and returns a new
		// list holding those same row objects in the same order.
		ArrayList impuestosTema        = new ArrayList();
		NotaContableTemaImpuesto row     = new NotaContableTemaImpuesto();
		
		String aux   = "";
		int    count = 0;
		
		for(count=0; count<impuestos.size(); count++){
			row = (NotaContableTemaImpuesto)impuestos.get(count);

			// Each row reads its own field, named after its tax code; for example tax code 7 reads
			// fldImpuestoExonerar7.
			aux = getParameterString(request, "fldImpuestoExonerar"+String.valueOf(row.getCodigoImpuesto()));
			// A blank or missing field leaves the row's current exemption value, which
			// changeConcepto initialises to "S".
			if(aux!=null && !aux.equals("")){
				row.setExonera(aux);
			}
			
			impuestosTema.add(row);
		}
		
		return impuestosTema;
	}

	/**
	 * Get the request parameters
	 * 
	 * @param request
	 */
	private NotaContableTema retrieveTemaNotaContableData(HttpServletRequest request, ArrayList temasNotaContable, ArrayList impuestosTema) throws ServletException, IOException {
		// Rebuilds a topic entry from the posted form fields. The entry in temasNotaContable at
		// fldIndiceTema must exist, otherwise get throws IndexOutOfBoundsException. The returned
		// object is new, so callers must store it back into the list to keep the changes.
		NotaContableTema row = new NotaContableTema();

		row.setCodigoTema(getParameterInt(request, "fldCodigoTema"));
		// A missing date field falls back to DateUtils' default SQL date rather than null.
		row.setFechaContable(getParameterDate(request, "fldFechaContable", "dd-MM-yyyy"));
		row.setPartidaContable(getParameterString(request, "fldPartidaContable"));
		row.setNaturalezaPartidaContable(getParameterString(request, "fldNaturalezaPartidaContable"));
		row.setContrapartidaContable(getParameterString(request, "fldContraPartidaContable"));
		row.setNaturalezaContrapartidaContable(getParameterString(request, "fldNaturalezaContrapartidaContable"));
		row.setCodigoSucursalDestinoPartida(getParameterString(request, "fldCodigoSucursalDestinoPartida"));
		row.setCodigoSucursalDestinoContraPartida(getParameterString(request, "fldCodigoSucursalDestinoContraPartida"));
		row.setCodigoDivisa(getParameterString(request, "fldCodigoDivisa"));
		try{
			// A blank or non-numeric amount makes new Double throw and is stored as 0, which
			// validarTemasObligatorios treats as not filled in.
			row.setMonto(new Double(getParameterString(request, "fldMonto")));
		}catch(Exception ex){
			row.setMonto(0);
		}
		row.setReferencia1(getParameterString(request, "fldReferencia1"));
		row.setReferencia2(getParameterString(request, "fldReferencia2"));
		row.setTipoIdentificacion1(getParameterString(request, "fldCodigoTipoIdentificacion1"));
		row.setTipoIdentificacion2(getParameterString(request, "fldCodigoTipoIdentificacion2"));
		row.setNumeroIdentificacion1(getParameterString(request, "fldNumeroIdentificacion1"));
		// Both identification numbers are passed through StringUtils.getStringLeftPaddingFixed
		// with length 15 and fill '0' before being stored, so the later client and third-party
		// lookups receive that form and not the raw input.
		row.setNumeroIdentificacion1(StringUtils.getStringLeftPaddingFixed(row.getNumeroIdentificacion1(), 15, '0'));
		row.setNumeroIdentificacion2(getParameterString(request, "fldNumeroIdentificacion2"));
		row.setNumeroIdentificacion2(StringUtils.getStringLeftPaddingFixed(row.getNumeroIdentificacion2(), 15, '0'));
		row.setDigitoVerificacion1(getParameterString(request, "fldDigitoVerificacion1"));
		row.setDigitoVerificacion2(getParameterString(request, "fldDigitoVerificacion2"));
		row.setNombreCompleto1(getParameterString(request, "fldNombreCompleto1"));
		row.setNombreCompleto2(getParameterString(request, "fldNombreCompleto2"));
		row.setContrato1(getParameterString(request, "fldNumeroContrato1"));
		row.setContrato2(getParameterString(request, "fldNumeroContrato2"));
		// Only the description is normalized; the other text fields are stored as posted.
		row.setDescripcion(getParameterStringUpper(request, "fldDescripcion"));
		// The tax rows are the session entry's own rows, updated in place with the posted
		// exemption flags.
		row.setImpuestoTema(retrieveTemaImpuestoData(request, impuestosTema));
		// Annexes and operational risk are not form fields, so they are taken from the session
		// entry at the same index; without this, every rebuild would lose them.
		row.setAnexoTema(((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getAnexoTema());
		row.setRiesgoOperacional(((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getRiesgoOperacional());
		
		return row;
	}
	
	private Anexo retrieveAnexoData(HttpServletRequest request) throws ServletException, IOException {
		// Builds an annex from the upload form and stamps it with the current timestamp and the
		// posted instance and user codes.
		Anexo row    = new Anexo();
		String archivoAux = "";

		row.setCodigo(getParameterInt(request, "fldCodigoAnexo"));
		row.setFechaHora(DateUtils.getTimestamp());
		row.setCodigoInstancia(getParameterInt(request, "fldCodigoInstancia"));
		row.setCodigoUsuario(getParameterInt(request, "fldCodigoUsuarioActual"));
		row.setNombre(getParameterStringUpper(request, "fldAnexoNombre"));
		archivoAux = getParameterString(request, "fldAnexoArchivo");
		// Keeps only the file name from a client path: a path starting with "/" is cut after its
		// last slash, any other after its last backslash, so "C:\docs\acta.pdf" becomes
		// "acta.pdf". With no separator, lastIndexOf gives -1 and the whole string is kept. The
		// name is then passed through StringUtils.getString with 100.
		if(archivoAux.startsWith("/")){
			row.setArchivo(StringUtils.getString(archivoAux.substring(archivoAux.lastIndexOf("/")+1),100));
		}else{
			row.setArchivo(StringUtils.getString(archivoAux.substring(archivoAux.lastIndexOf("\\")+1),100));
		}
		// A new annex always starts with instance state "1".
		row.setEstadoInstancia("1");
		
		return row;	
	}

	private ArrayList addTotal(ArrayList totalesNota, NotaContableTema temaNotaContable){
		// Adds one entry's amount to the running total of its currency and creates a new total
		// when the currency is not yet listed; the list is changed in place and also returned.
		NotaContableTotal totalNotaContable  = new NotaContableTotal();
		int count                  = 0;
		boolean indExisteDivisa    = false;

		// This is a linear search by currency code. On a match, count stays on that index and
		// totalNotaContable holds that total.
		while(count<totalesNota.size() && !indExisteDivisa){
			totalNotaContable = (NotaContableTotal)totalesNota.get(count);
			if(totalNotaContable.getCodigoDivisa().equals(temaNotaContable.getCodigoDivisa())){
				indExisteDivisa = true;
			}else{
				count++;
			}
		}
		
		if(indExisteDivisa){
			// Example: totals [USD 100] plus an entry of USD 50 give [USD 150]; an entry of EUR 20
			// would instead append EUR 20 as a second total.
			totalNotaContable.setTotal(totalNotaContable.getTotal() + temaNotaContable.getMonto());
			totalesNota.set(count, totalNotaContable);
		}else{
			totalNotaContable = new NotaContableTotal();
			totalNotaContable.setCodigoDivisa(temaNotaContable.getCodigoDivisa());
			totalNotaContable.setTotal(temaNotaContable.getMonto());
			totalesNota.add(totalNotaContable);
		}
		
		return totalesNota;
	}
	
	private ArrayList getTotalesNota(ArrayList temasNotaContable){
	    // Recomputes the totals from scratch over every entry, so it can be called after any edit
	    // without counting an amount twice.
	    ArrayList totalesNota = new ArrayList();
	    NotaContableTema notaContableTema = new NotaContableTema();
		int count                  = 0;

		for(count=0; count<temasNotaContable.size(); count++){
			notaContableTema = (NotaContableTema)temasNotaContable.get(count);
			// Entries with an empty currency, such as topics never filled in, are skipped; a null
			// currency code would throw here.
			if(!notaContableTema.getCodigoDivisa().equals("")){
				totalesNota = addTotal(totalesNota, notaContableTema);
			}
		}
	    
		return totalesNota;
	}
	
	private boolean validarTemasObligatorios(ArrayList temasNotaContable){
		// Returns false for an empty topic list, and for any mandatory entry whose date is null or
		// whose amount is exactly 0; entries that are not mandatory are not checked.
		ArrayList temasObligatorios = new ArrayList();
		NotaContableTema notaContableTema  = new NotaContableTema();
		int count                  = 0;
		boolean indValido          = true;

		if(temasNotaContable.size()==0){
			indValido = false;
		}else{
			for(count=0; count<temasNotaContable.size(); count++){
				notaContableTema = (NotaContableTema)temasNotaContable.get(count);
				if(notaContableTema.isObligatorio()){
					// An amount of 0 is also what a blank or unparsable amount becomes in
					// retrieveTemaNotaContableData.
					if(notaContableTema.getFechaContable()==null || notaContableTema.getMonto()==0){
						indValido = false;
						break;
					}
				}
			}
		}
	    
		return indValido;
	}

	private boolean validarTotales(ArrayList totalesNotaContable){
		// Passes when at least one currency total is non-zero; an empty list fails.
		NotaContableTotal notaContableTotal = new NotaContableTotal();
		int count                           = 0;
		int countDiferenteCero              = 0;
		boolean indValido                   = false;

		if(totalesNotaContable.size()!=0){
			for(count=0; count<totalesNotaContable.size(); count++){
				notaContableTotal = (NotaContableTotal)totalesNotaContable.get(count);
				// Totals are compared exactly, so amounts that cancel within one currency, such as
				// USD 100 and USD -100, give a total of 0 that does not count.
				if(notaContableTotal.getTotal()!=0){
					countDiferenteCero++;
				}
			}
		}
	
		if(countDiferenteCero==0){
			indValido = false;
		}else{
			indValido = true;
		}
		
		return indValido;
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Handles every form action in one pass. It reads the parameters and the session user,
		// runs the branch for fldAction (each branch reads or replaces session attributes and sets
		// errorMessage and nextPage), loads reference data when the form is shown, and then
		// forwards.
		NotaContable notaContable  	             = new NotaContable();
		Concepto concepto               	     = new Concepto();
		Collection temas                  		 = new ArrayList();
		Tema tema                                = new Tema();
		TipoEvento	tipoEvento                   = new TipoEvento();
		Collection impuestosTema    		     = new ArrayList();
		TemaImpuesto impuestoTema				 = new TemaImpuesto();
		ArrayList temasNotaContable				 = new ArrayList();
		ArrayList temasNotaContableCancelar		 = new ArrayList();
		NotaContableTema temaNotaContable 		 = new NotaContableTema();
		NotaContableTema temaNotaContableAux     = new NotaContableTema();
		ArrayList impuestosTemasNotaContable     = new ArrayList();
		NotaContableTemaImpuesto impuestoTemaNotaContable  = new NotaContableTemaImpuesto();
		Impuesto impuesto                        = new Impuesto();
		ArrayList totalesNota             		 = new ArrayList();
		NotaContableTotal totalNotaContable      = new NotaContableTotal();		
		ArrayList anexosTema               		 = new ArrayList();
		Anexo anexoTema                          = new Anexo();
		Anexo anexoTemaAux                       = new Anexo();
		Cliente cliente               	         = new Cliente();
		Tercero tercero               	         = new Tercero();
		Contrato contrato               	     = new Contrato();								
		UsuarioModulo usuarioModuloActual        = new UsuarioModulo();
		UsuarioModulo usuarioModulo              = new UsuarioModulo();
		int codigoUsuarioAsignado                = 0;
		Instancia instancia             	     = new Instancia();
		int idInstancia                          = 0;
		int count                                = 0;
		boolean existeTema                       = false;
		boolean existeAnexo                      = false;
		String errorMessage = "";
		// Selects the view at the end: 0 is the form, 1 the result, 2 login and 10 the error view;
		// every branch assigns one of these four values.
		int nextPage = 0;
		String nextPageURL = "";

		String action    = getParameterString(request, "fldAction");
		String option    = getParameterString(request, "fldOption");
		String optionTema    = getParameterString(request, "fldOptionTema");
		
        HttpSession session  = request.getSession();
		int codigoUsuario = 0;
        
		try{
			// A missing session attribute makes the Integer unboxing throw, which is caught and
			// treated as no logged-in user (0).
			codigoUsuario = (Integer)session.getAttribute("fldCodigoUsuarioNC");
		}catch(Exception ex){
			codigoUsuario = 0;
		}
        
		// Echoes navigation state back to the JSP; a missing or blank page number defaults to "1".
		request.setAttribute("indiceTema", getParameterString(request, "fldIndiceTema"));
		request.setAttribute("option", option);
		request.setAttribute("optionTema", optionTema);
		request.setAttribute("fldPage", (getParameterString(request, "fldPage").equals(""))?"1":getParameterString(request, "fldPage"));

		// Without a logged-in user, no action runs.
		if (codigoUsuario==0) {
			nextPage = 2;
		}else if (action.equals("formNew")) {
			request.setAttribute("notaContable", new NotaContable());

			//Mirar si el usuario Actual es Gerente o SubGerente & Sucursal origen
			try{
				// The check returns "" when the current user may create notes, and otherwise a
				// message that is shown on the error view (nextPage 10). If the call throws, for
				// example because "usuarioActual" is absent, the form view is shown with the
				// translated message instead.
				errorMessage = notasContablesManager.verificarUsuarioSubGerente(((UsuarioModulo)session.getAttribute("usuarioActual")).getCodigoAreaModificado());
				if(errorMessage.equals("")){
					nextPage = 0;
				}else{
					nextPage = 10;
				}
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
		}else if (action.equals("add")) {
			try{
			    // Save path: the header comes from the form, and the entries and totals come from
			    // the session. Both validations must pass before crearInstanciaNotaContable is
			    // called, and the three other collections are passed empty.
			    notaContable = retrieveNotaContableData(request);
			    request.setAttribute("notaContable", notaContable);
			    
				// Obtener temas
			    temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
			    
			    // Validar si existen temas con informacion obligatoria
			    if(validarTemasObligatorios(temasNotaContable)){
				    // Validar si existen un total por divisa diferente de cero
				    if(validarTotales((ArrayList)session.getAttribute("totalesNota"))){
					    // Grabar Nota Contable
						idInstancia = notasContablesManager.crearInstanciaNotaContable(
										notaContable, 
										(Collection)session.getAttribute("temasConcepto"), 
										new ArrayList(), 
										new ArrayList(),
										(Collection)session.getAttribute("totalesNota"), 
										new ArrayList(), 
										codigoUsuario);
						// An instance id of 0 means no instance was created, which is reported as
						// a missing approver for the origin branch.
						if(idInstancia!=0){
							// Numero de Radicacion 
							instancia.setCodigo(idInstancia);
							try{
								// Reloads the instance, then the note it points to, to obtain the
								// filing number shown on the result page.
								instancia = notasContablesManager.getInstancia(instancia);
								notaContable = new NotaContable();
								notaContable.setCodigo(instancia.getCodigoNotaContable());
								notaContable = notasContablesManager.getNotaContable(notaContable);
								request.setAttribute("idNotaContable",notaContable.getNumeroRadicacion());
								// The result page is chosen before the user lookups and the email,
								// so a failure in those still shows the result page, together with
								// its error message.
								nextPage = 1;
								
								// The instance carries the user it was assigned to; that user's
								// email and the current user's email become the first two
								// arguments of sendEmail.
								codigoUsuarioAsignado = instancia.getCodigoUsuarioActual();
								
								usuarioModulo.setCodigo(codigoUsuarioAsignado);
								usuarioModulo = notasContablesManager.getUsuarioModulo(usuarioModulo);

								usuarioModuloActual.setCodigo(codigoUsuario);
								usuarioModuloActual = notasContablesManager.getUsuarioModulo(usuarioModuloActual);
								
								//Enviar EMail para Aprobacion
								enviarEMail.sendEmail(
										usuarioModulo.geteMailModificado(), 
										usuarioModuloActual.geteMailModificado(), 
										"Módulo Notas Contables - Registro para aprobar", 
										"Por favor ingrese al módulo de Notas Contable, se le ha asignado un registro que requiere su verificación");								
							}catch(Exception e){
								errorMessage = getError(e.getMessage());
							}
						}else{
							errorMessage = "No se pudo crear la Nota Contable porque no existe ningún usuario con rol 'SubGerente, Gerente o Responsable del Área Central' para la sucursal origen. Consulte al Administrador del sistema.";
						}
				    }else{
						errorMessage = "No ha diligenciado la información de ningún tema para la Nota Contable";
				    }
			    }else{
					errorMessage = "No ha diligenciado la información de temas obligatorios para la Nota Contable";
			    }
			}catch(Exception ex){
				// Any failure before the instance is created returns to the form with the
				// translated message.
				errorMessage = getError(ex.getMessage());
	            nextPage = 0;
			}
		}else if (action.equals("changeConcepto")) {
			try{
				// Choosing a concept discards any previous entries: a fresh list with one entry
				// per active topic (estado "A") replaces "temasConcepto", and the totals are
				// emptied.
				notaContable = retrieveNotaContableData(request);
				request.setAttribute("notaContable", notaContable);
				
				tema.setCodigoConcepto(notaContable.getCodigoConcepto());
				tema.setEstado("A");
				
				concepto.setCodigo(notaContable.getCodigoConcepto());
				concepto = notasContablesManager.getConcepto(concepto);
				// The loaded concept is kept in the session as the selected one for later
				// requests.
				session.setAttribute("conceptoSeleccionado", concepto);
			
				try{
					// A failure while loading the branches is recorded but does not stop the topic
					// list from being built; a later error may overwrite the message.
					session.setAttribute("sucursales", cargaAltamiraManager.getSucursalesPorConcepto(concepto));
				}catch(Exception ex){
					errorMessage = ex.getMessage();
				}
				
				temas = notasContablesManager.getTemasPorConceptoYEstado(tema);
				if(temas.size()!=0){
					Iterator itTemas = temas.iterator();
					while(itTemas.hasNext()) {
            			tema = (Tema) itTemas.next();
            			            			
            			temaNotaContable = new NotaContableTema();
            			
            			temaNotaContable.setCodigoTema(tema.getCodigo());
            			// An entry is mandatory only when the topic's flag is exactly "S".
            			temaNotaContable.setObligatorio(tema.getObligatorio().equals("S"));
            			// Each entry starts on the next working day according to the holidays from
            			// cargaAltamiraManager; the holiday list is fetched again for every topic.
            			temaNotaContable.setFechaContable(DateUtils.getSQLDate(DateUtils.getNextWorkDay(new ArrayList(cargaAltamiraManager.getFestivosFecha()))));
            			
            			anexosTema = new ArrayList();
            			
            			impuestosTemasNotaContable = new ArrayList();
            			// Creates one tax row per tax configured for the topic, in the order
            			// returned, each starting as exempt ("S"). viewImpuestos and changeImporte
            			// later pair rows and taxes by this position.
            			impuestosTema = notasContablesManager.getImpuestosPorTema(tema.getCodigo());
            			if(impuestosTema.size()!=0){
							Iterator itImpuestosTema = impuestosTema.iterator();
							while(itImpuestosTema.hasNext()) {
				            					    			
								impuestoTema = (TemaImpuesto) itImpuestosTema.next();
								
								impuestoTemaNotaContable = new NotaContableTemaImpuesto();
								impuestoTemaNotaContable.setCodigoTemaNotaContable(tema.getCodigo());
								impuestoTemaNotaContable.setCodigoImpuesto(impuestoTema.getCodigoImpuesto());
								impuestoTemaNotaContable.setExonera("S");
								
								impuestosTemasNotaContable.add(impuestoTemaNotaContable);
							}
            			}
	           			
            			temaNotaContable.setImpuestoTema(impuestosTemasNotaContable);
            			temaNotaContable.setAnexoTema(anexosTema);
            			
	           			temasNotaContable.add(temaNotaContable);
					}
				}
	           			
       			// The list is stored even when the concept has no active topics, in which case add
       			// later fails validarTemasObligatorios.
       			session.setAttribute("temasConcepto", temasNotaContable);
				session.setAttribute("totalesNota", new ArrayList());
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
			
			nextPage = 0;
		}else if (action.equals("cancelEditTema")) {
			// Discards the edits to the open entry by restoring the list saved under
			// "temasConceptoAux" when formExistTema opened it, then recomputes the totals from the
			// restored entries.
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			
			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			
			session.setAttribute("temasConcepto", (ArrayList)session.getAttribute("temasConceptoAux"));
			
			//Recalcular los totales por divisa de la nota
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
			totalesNota = getTotalesNota(temasNotaContable);
			session.setAttribute("totalesNota", totalesNota);			
			
			// Clears lookup results, contracts, risk and flags so that the next entry opens with
			// an empty panel; addTema performs the same reset.
			session.setAttribute("cliente1Encontrado", new Cliente());
			session.setAttribute("cliente2Encontrado", new Cliente());
			
			session.setAttribute("tercero1Encontrado", new Tercero());
			session.setAttribute("tercero2Encontrado", new Tercero());
			
			session.setAttribute("contratosTercero1", new ArrayList());
			session.setAttribute("contratosTercero2", new ArrayList());
			
			session.setAttribute("riesgoOperacional", new RiesgoOperacional());
			
			session.setAttribute("indCargueImpositiva", "F");
			session.setAttribute("indRiesgoOperacional", "F");

            nextPage = 0;
		}else if (action.equals("formExistTema")) {
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			try{
	            // Copia con sus propios anexos, impuestos y riesgo, que la edicion no toca
	            ByteArrayOutputStream copiaTemas = new ByteArrayOutputStream();
	            ObjectOutputStream salidaTemas = new ObjectOutputStream(copiaTemas);
	            // Writing the list to bytes and reading it back builds an independent copy of the
	            // list and everything it references, which cancelEditTema can later restore. The
	            // list and all its contents must be Serializable, or the outer catch reports the
	            // error.
	            salidaTemas.writeObject(session.getAttribute("temasConcepto"));
	            salidaTemas.close();
	            temasNotaContableCancelar = (ArrayList)new ObjectInputStream(new ByteArrayInputStream(copiaTemas.toByteArray())).readObject();
	            session.setAttribute("temasConceptoAux", temasNotaContableCancelar);			

				temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
				// Unlike "temasConceptoAux", "temasConceptoCancelar" holds the same list object as
				// "temasConcepto", so it reflects later changes.
				temasNotaContableCancelar = temasNotaContable;
				// The selected entry is the live object in the list; an index out of range throws
				// into the outer catch.
				temaNotaContable = (NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"));
				session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
				session.setAttribute("temasConceptoCancelar", temasNotaContableCancelar);
				
				// Client and third-party data are looked up again for each non-blank
				// identification, so the edit panel shows what matches the saved entry.
				if(!temaNotaContable.getNumeroIdentificacion1().equals("")){
		    		try{
		            	//Buscar datos de Cliente por Numero de Identificacion
		            	cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
		            	cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
		            	cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
	            		session.setAttribute("cliente1Encontrado", cliente);
	            		
		            	// Contracts are loaded only when the lookup returned a client number.
		            	if(!cliente.getNumeroCliente().equals("")){
		            		contrato.setNumeroCliente(cliente.getNumeroCliente());
		            		session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));	            		
		            	}

		            	tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
		            	tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
		            	tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	            		session.setAttribute("tercero1Encontrado", tercero);
		    		}catch(Exception ex){
		    			errorMessage = getError(ex.getMessage());
		    		}
				}
					
				if(!temaNotaContable.getNumeroIdentificacion2().equals("")){
		    		try{
			            //Buscar datos de Cliente por Numero de Identificacion
			            cliente = new Cliente();
			            cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
			            cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
			            cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
	            		session.setAttribute("cliente2Encontrado", cliente);
			            
			            if(!cliente.getNumeroCliente().equals("")){		            	
			            	contrato.setNumeroCliente(cliente.getNumeroCliente());
			            	session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));	            		
			            }

		            	tercero = new Tercero();
		            	tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
		            	tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
		            	tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
	            		session.setAttribute("tercero2Encontrado", tercero);
		    		}catch(Exception ex){
		    			errorMessage = getError(ex.getMessage());
		    		}
				}
					
				try{
					// The tax panel is marked as loaded when the first tax row has a non-zero
					// calculated value; an entry with no tax rows throws on get(0) and gets "F".
					if(((NotaContableTemaImpuesto)temaNotaContable.getImpuestoTema().get(0)).getCalculado()!=0){
						session.setAttribute("indCargueImpositiva", "T");
					}else{
						session.setAttribute("indCargueImpositiva", "F");
					}
				}catch(Exception ex){
					session.setAttribute("indCargueImpositiva", "F");
				}
				
				try{
					// A null risk object or a null class code throws and is treated as no
					// operational risk.
					if(!temaNotaContable.getRiesgoOperacional().getCodigoClaseRiesgo().equals("")){
						session.setAttribute("indRiesgoOperacional", "T");
					}else{
						session.setAttribute("indRiesgoOperacional", "F");
					}
				}catch(Exception ex){
					session.setAttribute("indRiesgoOperacional", "F");
				}
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
			
            nextPage = 0;
		}else if (action.equals("addAnexo")) {
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
			// The entry is rebuilt from the form first, so fields edited but not yet saved are
			// kept when the annex is added.
			temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
			
			try{
				anexoTema = retrieveAnexoData(request);
				// Blank names are rejected. Names are compared exactly, and both sides went
				// through getParameterStringUpper, so a second annex with the same name is
				// refused.
				if(!anexoTema.getNombre().trim().equals("")){
					anexosTema = temaNotaContable.getAnexoTema();
					existeAnexo = false;
					for(count=0; count<anexosTema.size(); count++){
						anexoTemaAux = (Anexo)anexosTema.get(count);
						if(anexoTemaAux.getNombre().equals(anexoTema.getNombre())){
							existeAnexo = true;
							break;
						}
					}
					
					if(!existeAnexo){
						anexosTema.add(anexoTema);
						temaNotaContable.setAnexoTema(anexosTema);
						
						// The rebuilt entry replaces the one in the list, which also makes the
						// pending form edits part of the session state.
						temasNotaContable.set(getParameterInt(request, "fldIndiceTema"), temaNotaContable);
						session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
						session.setAttribute("temasConcepto", temasNotaContable);
					}else{
						errorMessage = "Ya existe un Anexo con ese nombre";
					}
				}else{
					errorMessage = "El nombre del Anexo no puede estar en blanco";
				}
			}catch(Exception ex){
				// Errors in this branch are shown raw, without the getError translation.
				errorMessage = ex.getMessage();
			}
			
            nextPage = 0;
		}else if (action.equals("deleteAnexo")) {
			// Unlike addAnexo, this branch sets no "notaContable" request attribute.
			temasNotaContable  = (ArrayList)session.getAttribute("temasConcepto");
			
			temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
			
			try{
				temasNotaContable  = (ArrayList)session.getAttribute("temasConcepto");
				
				anexosTema = temaNotaContable.getAnexoTema();
				// getParameterInt returns an int, so this is ArrayList.remove(int), which removes
				// by position; an out-of-range fldIndiceAnexo throws, and its message is shown.
				anexosTema.remove(getParameterInt(request, "fldIndiceAnexo"));
				
				temaNotaContable.setAnexoTema(anexosTema);
				
				temasNotaContable.set(getParameterInt(request, "fldIndiceTema"), temaNotaContable);
				session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
				
				session.setAttribute("temasConcepto", temasNotaContable);
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}
			
            nextPage = 0;
		}else if (action.equals("addTema")) {
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
			temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
			
			// Saves the open entry: the rebuilt entry replaces the one at fldIndiceTema, the edit
			// selection is cleared, and the totals are recomputed so that validarTotales in add
			// sees the new amount.
			temasNotaContable.set(getParameterInt(request, "fldIndiceTema"), temaNotaContable);
			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			session.setAttribute("temasConcepto", temasNotaContable);

			totalesNota = getTotalesNota(temasNotaContable);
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

            nextPage = 0;
		}else if (action.equals("backViewTema")) {
			// Leaves the edit panel without writing the form back. Selection, lookups, contracts,
			// risk and flags are cleared, while "temasConcepto" keeps whatever was last stored.
			session.setAttribute("cliente1Encontrado", new Cliente());
			session.setAttribute("cliente2Encontrado", new Cliente());
			
			session.setAttribute("tercero1Encontrado", new Tercero());
			session.setAttribute("tercero2Encontrado", new Tercero());
			
			session.setAttribute("contratosTercero1", new ArrayList());
			session.setAttribute("contratosTercero2", new ArrayList());

			session.setAttribute("indCargueImpositiva", "F");
			session.setAttribute("indRiesgoOperacional", "F");
			
			session.setAttribute("impuestosTemasConcepto", new ArrayList());
			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			session.setAttribute("anexosTema", new ArrayList());
			session.setAttribute("riesgoOperacional", new RiesgoOperacional());			
			// Overrides the optionTema value echoed from the request at the start.
			request.setAttribute("optionTema", "");
			nextPage = 0;
		}else if (action.equals("searchClienteTercero1")) {
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    		temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
    		session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
			
    		try{
    			//Buscar datos de Cliente por Numero de Identificacion
            	cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
            	cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());
            	// The client search uses the first identification as padded by
            	// retrieveTemaNotaContableData.
            	cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
            	
            	// A client counts as found when the returned identification is non-blank; only
            	// otherwise is the third-party registry searched.
            	if(!cliente.getNumeroIdentificacion().equals("")){
            		
            		session.setAttribute("cliente1Encontrado", cliente);
            		
            		contrato.setNumeroCliente(cliente.getNumeroCliente());
                	session.setAttribute("contratosTercero1", cargaAltamiraManager.getContratosPorCliente(contrato));            		

            		// If the second slot is still empty, the found client and its contracts are
            		// copied into it, and the entry's second identification is set to the first,
            		// so both parties start out the same. The entry changed here is the object
            		// already stored as "notaContableTemaSeleccionado".
            		if(((Cliente)session.getAttribute("cliente2Encontrado")).getNumeroIdentificacion().equals("")){
                		session.setAttribute("cliente2Encontrado", cliente);

                		session.setAttribute("contratosTercero2", (Collection)session.getAttribute("contratosTercero1"));
                		
                		temaNotaContable.setTipoIdentificacion2(temaNotaContable.getTipoIdentificacion1());
                		temaNotaContable.setNumeroIdentificacion2(temaNotaContable.getNumeroIdentificacion1());
            		}
            	}else{
            		tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion1());
	            	tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion1());

					tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
					// A third party counts as found when its identification type is non-blank; it
					// also fills the second slot when that slot is empty.
					if(!tercero.getTipoIdentificacion().equals("")){
						session.setAttribute("tercero1Encontrado", tercero);
	            		if(((Tercero)session.getAttribute("tercero2Encontrado")).getNumeroIdentificacion().equals("")){
	                		session.setAttribute("tercero2Encontrado", tercero);
	            		}
					}else{
						// Neither registry matched; the entry stays selected with its form values.
						errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
					}
            	}
    		}catch(Exception ex){
    			errorMessage = getError(ex.getMessage());
    		}
			
            nextPage = 0;
		}else if (action.equals("searchClienteTercero2")) {
			// Mirrors searchClienteTercero1 for the second identification: results go to the "2"
			// slots and are copied to the "1" slots when those are empty.
			notaContable = retrieveNotaContableData(request);
			request.setAttribute("notaContable", notaContable);
			
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    		temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
    		session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
			
    		try{
    			//Buscar datos de Cliente por Numero de Identificacion
	            cliente.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
            	cliente.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());
            	cliente = cargaAltamiraManager.getClientePorTipoYNumeroIdentificacion(cliente);
            	
            	if(!cliente.getNumeroIdentificacion().equals("")){
            		
            		session.setAttribute("cliente2Encontrado", cliente);
            		
            		contrato.setNumeroCliente(cliente.getNumeroCliente());
                	session.setAttribute("contratosTercero2", cargaAltamiraManager.getContratosPorCliente(contrato));            		

            		if(((Cliente)session.getAttribute("cliente1Encontrado")).getNumeroIdentificacion().equals("")){
                		session.setAttribute("cliente1Encontrado", cliente);

                		session.setAttribute("contratosTercero1", (Collection)session.getAttribute("contratosTercero2"));
                		
                		temaNotaContable.setTipoIdentificacion1(temaNotaContable.getTipoIdentificacion2());
                		temaNotaContable.setNumeroIdentificacion1(temaNotaContable.getNumeroIdentificacion2());
            		}
            	}else{
            		tercero.setTipoIdentificacion(temaNotaContable.getTipoIdentificacion2());
	            	tercero.setNumeroIdentificacion(temaNotaContable.getNumeroIdentificacion2());

					tercero = cargaAltamiraManager.getTerceroPorTipoYNumeroIdentificacion(tercero);
					if(!tercero.getTipoIdentificacion().equals("")){
						session.setAttribute("tercero2Encontrado", tercero);
	            		if(((Tercero)session.getAttribute("tercero1Encontrado")).getNumeroIdentificacion().equals("")){
	                		session.setAttribute("tercero1Encontrado", tercero);
	            		}
					}else{
						errorMessage = "No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación";
					}
            	}
    		}catch(Exception ex){
    			errorMessage = getError(ex.getMessage());
    		}
    		
            nextPage = 0;
		}else if (action.equals("viewImpuestos")) {
			// Computes each tax on the entry's amount and publishes the rows for the tax panel
			// under "impuestosTemasConcepto".
			notaContable = retrieveNotaContableData(request);
			
			request.setAttribute("notaContable", notaContable);
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    		temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
    		session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
			
			try{
				// If the lookup fails, impuestosTema keeps its initial empty list, and no row is
				// computed.
				impuestosTema = notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
			
			// Tax definitions and the entry's tax rows are paired by position, so both must list
			// the taxes in the same order, and the entry needs at least as many rows as the topic
			// has taxes or get(count) throws.
			count = 0;
			impuestosTemasNotaContable = temaNotaContable.getImpuestoTema();
			if(impuestosTema.size()!=0){
				Iterator itImpuestosTema = impuestosTema.iterator();
				while(itImpuestosTema.hasNext()) {
				            					    			
					impuestoTema = (TemaImpuesto) itImpuestosTema.next();
					
					impuesto = new Impuesto();
					impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
					try{
						impuesto = notasContablesManager.getImpuesto(impuesto);
					}catch(Exception ex){
						errorMessage = getError(ex.getMessage());
					}
	      			
					impuestoTemaNotaContable = (NotaContableTemaImpuesto) impuestosTemasNotaContable.get(count);

					impuestoTemaNotaContable.setCodigoTemaNotaContable(temaNotaContable.getCodigoTema());
					impuestoTemaNotaContable.setCodigoImpuesto(impuestoTema.getCodigoImpuesto());
					impuestoTemaNotaContable.setBase(temaNotaContable.getMonto());
					// The tax value is a percentage: an amount of 1000 with a tax value of 19
					// gives a base of 1000 and a calculated value of 1000 * 0.19 = 190.
					impuestoTemaNotaContable.setCalculado(impuestoTemaNotaContable.getBase()*(impuesto.getValor()/100.0));
					
					impuestosTemasNotaContable.set(count, impuestoTemaNotaContable);
					count++;
				}
			}
			
			session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);
			// Marks the tax panel as computed; formExistTema derives the same flag from the first
			// row's calculated value.
			session.setAttribute("indCargueImpositiva", "T");
            nextPage = 0;
		}else if (action.equals("changeImporte")) {
			// Runs when the amount changes. It walks the same positional pairing as viewImpuestos
			// but sets base and calculated value to 0, so no tax figure computed from an old
			// amount survives, and the panel flag returns to "F".
			notaContable = retrieveNotaContableData(request);
			
			request.setAttribute("notaContable", notaContable);
			temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
    		temaNotaContable = retrieveTemaNotaContableData(request, temasNotaContable, ((NotaContableTema)temasNotaContable.get(getParameterInt(request, "fldIndiceTema"))).getImpuestoTema());
    		session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
			
			try{
				impuestosTema = notasContablesManager.getImpuestosPorTema(temaNotaContable.getCodigoTema());
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
			
			count = 0;
			impuestosTemasNotaContable = temaNotaContable.getImpuestoTema();
			if(impuestosTema.size()!=0){
				Iterator itImpuestosTema = impuestosTema.iterator();
				while(itImpuestosTema.hasNext()) {
				            					    			
					impuestoTema = (TemaImpuesto) itImpuestosTema.next();
					
					impuesto = new Impuesto();
					impuesto.setCodigo(impuestoTema.getCodigoImpuesto());
					try{
						impuesto = notasContablesManager.getImpuesto(impuesto);
					}catch(Exception ex){
						errorMessage = getError(ex.getMessage());
					}
	      			
					impuestoTemaNotaContable = (NotaContableTemaImpuesto) impuestosTemasNotaContable.get(count);

					impuestoTemaNotaContable.setCodigoTemaNotaContable(temaNotaContable.getCodigoTema());
					impuestoTemaNotaContable.setCodigoImpuesto(impuestoTema.getCodigoImpuesto());
					impuestoTemaNotaContable.setBase(0);
					impuestoTemaNotaContable.setCalculado(0);
					
					impuestosTemasNotaContable.set(count, impuestoTemaNotaContable);
					count++;
				}
			}
			
			session.setAttribute("impuestosTemasConcepto", impuestosTemasNotaContable);
			session.setAttribute("indCargueImpositiva", "F");
			nextPage = 0;
		}else{
			// Use the default request parameters
			request.setAttribute("notaContable", new NotaContable());
			// Any other or missing action starts a fresh note: every session attribute the form
			// relies on is reset to an empty value, and then the same permission check as formNew
			// decides between the form and the error view.
			session.setAttribute("indCargueImpositiva", "F");
			session.setAttribute("conceptoSeleccionado", new Concepto());
			session.setAttribute("temasConcepto",new ArrayList());
			session.setAttribute("notaContableTemaSeleccionado", new NotaContableTema());
			session.setAttribute("totalesNota",new ArrayList());
			session.setAttribute("sucursales", new ArrayList());
			session.setAttribute("divisas", new ArrayList());
			session.setAttribute("tiposIdentificacion", new ArrayList());
			session.setAttribute("cliente1Encontrado", new Cliente());
			session.setAttribute("cliente2Encontrado", new Cliente());
			session.setAttribute("tercero1Encontrado", new Tercero());
			session.setAttribute("tercero2Encontrado", new Tercero());
			session.setAttribute("contratosTercero1", new ArrayList());
			session.setAttribute("contratosTercero2", new ArrayList());
			session.setAttribute("anexosTema", new ArrayList());			
			session.setAttribute("riesgoOperacional", new RiesgoOperacional());
			request.setAttribute("optionTema", "");

			//Mirar si el usuario Actual es Gerente o SubGerente & Sucursal origen
			try{
				errorMessage = notasContablesManager.verificarUsuarioSubGerente(((UsuarioModulo)session.getAttribute("usuarioActual")).getCodigoAreaModificado());
				if(errorMessage.equals("")){
					nextPage = 0;
				}else{
					nextPage = 10;
				}
			}catch(Exception ex){
				errorMessage = getError(ex.getMessage());
			}
		}

		// Forces the login view whenever no user was found, regardless of the value a branch left.
		if(codigoUsuario==0){
			nextPage = 2;
		}
		
		// Determine the next page
		switch(nextPage) {
		// Reference data for the form is reloaded on every form view: maximum amounts, active
		// concepts (request scope), currencies, identification types and active event types. Each
		// failure overwrites errorMessage, so only the last failure reaches the page, replacing
		// any message from the action itself.
		case 0: {
			// Determinar montoMaximo para impuesto
			try{
				session.setAttribute("montosMaximos", notasContablesManager.getMontoMaximos());
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}
			
			// Conceptos
			concepto.setEstado("A");
			try{
				request.setAttribute("conceptos", notasContablesManager.getConceptosPorEstadoParaConcepto(concepto));
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}

			// Divisas
			try{
				session.setAttribute("divisas", cargaAltamiraManager.getDivisas());
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}
			
			// Tipos de Identificacion
			try{
				session.setAttribute("tiposIdentificacion", cargaAltamiraManager.getTiposIdentificacion());
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}

			// Tipos de Evento
			tipoEvento.setEstado("A");
			try{
				session.setAttribute("tiposEvento", notasContablesManager.getTiposEventoPorEstado(tipoEvento));
			}catch(Exception ex){
				errorMessage = ex.getMessage();
			}
			
			nextPageURL = cs_FORM_VIEW;
			break;
		}
		// Only the add action reaches this view, with "idNotaContable" set.
		case 1: {
			// Determine that the new note was added
			nextPageURL = cs_RESULT_VIEW;
			break;
		}
		case 2: {
			// No user in session: go to the login page
			nextPageURL = cs_LOGIN_VIEW;
			break;
		}
		// Reached from formNew or the default branch when the permission check returns a message.
		case 10: {
			nextPageURL = cs_ERROR_VIEW;
			break;
		}
		}

		// Set last, so the JSP sees the message from whichever step wrote it most recently; ""
		// means no error.
		request.setAttribute("errorMessage", errorMessage);
		
		// Forward these parameters to the appropriate JSP page 
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}

}
