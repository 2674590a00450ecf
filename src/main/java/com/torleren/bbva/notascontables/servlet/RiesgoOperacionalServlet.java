/*
 * Attaches operational-risk data to one accounting-note topic held in the user's session. Each
 * request first reads the user code from the session, and without one it forwards to the login
 * page. With action "add" it builds a RiesgoOperacional from the posted fields, stores it on the
 * selected topic, and writes that topic back into the session topic list at the posted index. In
 * every other case, and after "add", it loads five catalog lists from
 * CargaAltamiraSessionAccessBean and forwards to the form page with any error text.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.RiesgoOperacional;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class RiesgoOperacionalServlet
 */
public class RiesgoOperacionalServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private CargaAltamiraSessionAccessBean cargaAltamiraManager;
	private NotasContablesSessionAccessBean notasContablesManager;
	private String cs_FORM_VIEW;
	private String cs_LOGIN_VIEW;
    
    public RiesgoOperacionalServlet() {
        super();
        this.notasContablesManager = new NotasContablesSessionAccessBean();
        this.cargaAltamiraManager = new CargaAltamiraSessionAccessBean();
        this.cs_FORM_VIEW = "/pages/RiesgoOperacionalFormView.jsp";
        this.cs_LOGIN_VIEW = "/pages/LoginView.jsp";
    }
	
	/**
	 * Returns 0 when the field is absent or empty. Any other non-numeric text makes the Integer
	 * constructor throw NumberFormatException to the caller.
	 */
	private int getParameterInt(HttpServletRequest request, String pc_field) {
		return request.getParameter(pc_field) == null || request.getParameter(pc_field).equals("") ?
				new Integer(0).intValue() :
				new Integer(request.getParameter(pc_field)).intValue(); 
	}

	private String getParameterString(HttpServletRequest request, String pc_field) {
		return request.getParameter(pc_field) == null ? "" : request.getParameter(pc_field);
	}

	private String getParameterStringUpper(HttpServletRequest request, String pc_field) {
		return request.getParameter(pc_field) == null ? "" : 
			StringUtils.getStringNormalized(request.getParameter(pc_field));
	}

	/**
	 * Only an absent field falls back to the no-argument DateUtils.getSQLDate(). An empty string
	 * is still handed to DateUtils.getDate with the given pattern.
	 */
	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return request.getParameter(fieldName) == null ? DateUtils.getSQLDate() :
			DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}	
	
	/**
	 * Turns an exception message into display text. The part before the first colon becomes a key
	 * under the "RiesgoOperacional." prefix, so "X12: detail" looks up "RiesgoOperacional.X12". A
	 * message with no colon makes indexOf return -1 and substring throw. That case, like a failing
	 * lookup, returns the original message unchanged, and a null message stays null.
	 */
	private String getError(String errorMessage) {
		String lc_messageKey = "";
		String lc_message = "";
		
		try {
			lc_messageKey = errorMessage.substring(0, errorMessage.indexOf(":"));
			lc_message = Messages.getString("RiesgoOperacional." + lc_messageKey);
		} catch (Exception le_e) {
			lc_message = errorMessage;
		}
		
		return lc_message;
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

	/**
	 * Each amount is parsed from its raw string, so a missing or blank field becomes "" and fails
	 * the Double constructor. The ServletException text contains no colon, so getError later shows
	 * it verbatim.
	 */
	private RiesgoOperacional retrieveRiesgoOperacionalData(HttpServletRequest request) throws ServletException, IOException {
		RiesgoOperacional lo_row = new RiesgoOperacional();
		
		try {
			lo_row.setImporteParcial(new Double(getParameterString(request, "fldImporteParcial")));
		} catch (Exception le_e) {
			throw new ServletException("El importe parcial no es un número válido");
		}
		
		try {
			lo_row.setImporteTotal(new Double(getParameterString(request, "fldImporteTotal")));
		} catch (Exception le_e) {
			throw new ServletException("El importe total no es un número válido");
		}
		
		// Both dates use the day-month-year pattern with dashes. The code fields are copied as
		// given, with "" for any that are absent.
		lo_row.setFechaEvento(getParameterDate(request, "fldFechaEvento", "dd-MM-yyyy"));
		lo_row.setCodigoTipoPerdida(getParameterString(request, "fldCodigoPerdidaOperacional"));
		lo_row.setCodigoClaseRiesgo(getParameterString(request, "fldCodigoClaseRiesgo"));
		lo_row.setFechaDescubrimientoEvento(getParameterDate(request, "fldFechaDescubrimientoEvento", "dd-MM-yyyy"));
		lo_row.setCodigoProceso(getParameterString(request, "fldCodigoProceso"));
		lo_row.setCodigoLineaOperativa(getParameterString(request, "fldCodigoLineaOperativa"));
		lo_row.setCodigoProducto(getParameterString(request, "fldCodigoProducto"));

		return lo_row;
	}
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		RiesgoOperacional lo_row = new RiesgoOperacional();
		NotaContableTema temaNotaContable = new NotaContableTema();
		ArrayList temasNotaContable = new ArrayList();
		String errorMessage = "";
				
		int liNexpage = 0;
		
		String nextPageURL = "";
		String lc_action = this.getParameterString(request, "fldAction");
		String lc_option = this.getParameterString(request, "fldOption");
		
		HttpSession session = request.getSession();
		int li_codigoUsuario = 0;
		
		// A missing attribute (null unboxing) and a non-Integer value both end in the catch,
		// leaving 0, which is treated as not logged in.
		try {
			li_codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			li_codigoUsuario = 0;
		}
		
		request.setAttribute("option", lc_option);

		if (li_codigoUsuario == 0) {
			liNexpage = 1;
		} else if (lc_action.equals("add")) {
			try {
				lo_row = this.retrieveRiesgoOperacionalData(request);
				// The topic list and the selected topic must already be in the session. If either
				// is missing, or fldIndiceTema is outside the list, the exception is caught below
				// and the form is shown again with the error.
				temasNotaContable = (ArrayList)session.getAttribute("temasConcepto");
				temaNotaContable = (NotaContableTema)session.getAttribute("notaContableTemaSeleccionado");
				temaNotaContable.setRiesgoOperacional(lo_row);
				// ArrayList.set replaces the element at the posted index in place, so the list
				// object already in the session changes. The two setAttribute calls then store the
				// same objects again.
				temasNotaContable.set(this.getParameterInt(request, "fldIndiceTema"), temaNotaContable);
				session.setAttribute("notaContableTemaSeleccionado", temaNotaContable);
				session.setAttribute("temasConcepto", temasNotaContable);
				// cerrarVentana "S" goes to the form page on the request, while
				// indRiesgoOperacional "T" stays in the session to mark that risk data was
				// entered.
				request.setAttribute("cerrarVentana", "S");
				session.setAttribute("indRiesgoOperacional", "T");
				liNexpage = 0;		
			} catch (Exception le_e) {
				// A failed "add" still goes to case 0, so the form reopens with the catalogs and
				// the error.
				errorMessage = this.getError(le_e.getMessage());
				liNexpage = 0;
			}
		} else {
			liNexpage = 0;
		}
		
		// Validando que el usuario exista (identificado)
		if (li_codigoUsuario == 0)
			liNexpage = 1;

		// Case 0 always needs the catalog lists, so they are loaded even after a successful "add".
		// Each load has its own try, so one failing query leaves the others in place. errorMessage
		// then holds only the last failure's text, which replaces any "add" error.
		switch (liNexpage) {
		case 0: // Ir a la página del formulario
			// Echoes the topic index and option back so the form can post them again on the next
			// submit.
			request.setAttribute("fldIndiceTema", this.getParameterString(request, "fldIndiceTema"));
			request.setAttribute("option", this.getParameterString(request, "fldOption"));
			
			try {
				request.setAttribute("perdidasOperacionales", this.cargaAltamiraManager.getPerdidasOperacionales());
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}
			
			try {
				request.setAttribute("clasesRiesgo", this.cargaAltamiraManager.getClasesRiesgo());
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}	
			
			try {
				request.setAttribute("procesosRiesgoOperacional", this.cargaAltamiraManager.getRiesgosOperacionalesProcesos());
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}
				
			try {
				request.setAttribute("productosRiesgoOperacional", this.cargaAltamiraManager.getRiesgosOperacionalesProducto());
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}
			
			try {
				request.setAttribute("lineasOperativasRiesgoOperacional", this.cargaAltamiraManager.getRiesgosOperacionalesLineasOperativas());
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}

			nextPageURL = this.cs_FORM_VIEW;
			break;
		case 1: // Ir a la página del login: Inicio
			nextPageURL = this.cs_LOGIN_VIEW;
			break;
		}

		// errorMessage is "" when nothing failed, and the forward goes to whichever page the
		// switch chose.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}
}
