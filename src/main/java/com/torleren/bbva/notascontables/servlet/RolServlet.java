/*
 * Serves the list, search and edit screens for roles. processRequest maps fldAction to a page
 * code: 0 list, 1 form, 2 login, 3 search. Create, update, delete and state-change calls go to
 * NotasContablesSessionAccessBean together with the session user code. The switch then loads what
 * the chosen page needs and forwards there with errorMessage set. Without a user code in the
 * session, every action ends at the login page.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.Rol;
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

public class RolServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private String cs_FORM_VIEW;
	private String cs_LOGIN_VIEW;
	private String cs_LIST_VIEW;

	public RolServlet() {
		super();
		this.cs_FORM_VIEW = "/pages/RolFormView.jsp";
		this.cs_LIST_VIEW = "/pages/RolListView.jsp";
		this.cs_LOGIN_VIEW = "/pages/LoginView.jsp";
	}

	/**
	 * Absent or empty gives 0. Non-numeric text throws NumberFormatException, which the action
	 * handlers catch.
	 */
	private int getParameterInt(HttpServletRequest request, String pc_field) {
		return request.getParameter(pc_field) == null
				|| request.getParameter(pc_field).equals("") ? new Integer(0)
				.intValue() : new Integer(request.getParameter(pc_field))
				.intValue();
	}

	private String getParameterString(HttpServletRequest request,
			String pc_field) {
		return request.getParameter(pc_field) == null ? "" : request
				.getParameter(pc_field);
	}

	private String getParameterStringUpper(HttpServletRequest request,
			String pc_field) {
		return request.getParameter(pc_field) == null ? ""
				: StringUtils.getStringNormalized(request
						.getParameter(pc_field));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName,
			String formatDate) {
		return request.getParameter(fieldName) == null ? DateUtils
				.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(
				request.getParameter(fieldName), formatDate));
	}

	/**
	 * The key is the text before the first colon, prefixed with "Rol.". A message with no colon, a
	 * null message or a failing lookup returns the message as it was.
	 */
	private String getError(String errorMessage) {
		String lc_messageKey = "";
		String lc_message = "";

		try {
			lc_messageKey = errorMessage.substring(0,
					errorMessage.indexOf(":"));
			lc_message = Messages.getString("Rol." + lc_messageKey);
		} catch (Exception le_e) {
			lc_message = errorMessage;
		}

		return lc_message;
	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request,
	 * HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request,
	 * HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

	/**
	 * Only codigo, nombre and estado are read. A missing fldCodigo yields 0, and nombre passes
	 * through StringUtils.getStringNormalized.
	 */
	private Rol retrieveRolData(HttpServletRequest request)
			throws ServletException, IOException {
		Rol lo_row = new Rol();

		lo_row.setCodigo(this.getParameterInt(request, "fldCodigo"));
		lo_row.setNombre(this.getParameterStringUpper(request, "fldNombre"));
		lo_row.setEstado(this.getParameterString(request, "fldEstado"));

		return lo_row;
	}

	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Rol lo_row = new Rol();

		String errorMessage = "";

		int liNexpage = 0;

		String nextPageURL = "";
		String lc_action = this.getParameterString(request, "fldAction");
		String lc_option = this.getParameterString(request, "fldOption");

		HttpSession session = request.getSession();
		int li_codigoUsuario = 0;

		try {
			// A missing or non-Integer attribute is caught and left as 0, meaning no logged-in
			// user.
			li_codigoUsuario = ((Integer) session
					.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			li_codigoUsuario = 0;
		}

		request.setAttribute("option", lc_option);

		// The page number for the list view defaults to "1" when fldPage is absent or empty.
		request.setAttribute("fldPage", this
				.getParameterString(request, "fldPage").equals("") ? "1" : this
				.getParameterString(request, "fldPage"));

		if (li_codigoUsuario == 0) {
			liNexpage = 2;
		} else if (lc_action.equals("list")) {
			liNexpage = 0;
		} else if (lc_action.equals("search")) {
			request.setAttribute("search", this.getParameterStringUpper(request,
					"fldPalabraClave"));
			liNexpage = 3;
		} else if (lc_action.equals("formNew")) {
			// A fresh Rol gives the form empty fields for a new entry.
			request.setAttribute("rol", new Rol());
			liNexpage = 1;
		} else if (lc_action.equals("formExist")) {
			try {
				// Looks up the stored role by the key fields from the request. On failure the list
				// is shown with the error instead of the form.
				lo_row = this.retrieveRolData(request);
				request.setAttribute("rol", this.notasContablesManager
						.getRol(lo_row));
				liNexpage = 1;
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());

				liNexpage = 0;
			}
		} else if (lc_action.equals("add")) {
			try {
				lo_row = this.retrieveRolData(request);
				// The submitted role is put on the request before the save, so if addRol throws,
				// the form reopens with what the user typed.
				request.setAttribute("rol", lo_row);
				this.notasContablesManager.addRol(lo_row, li_codigoUsuario);
				liNexpage = 0;
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
				liNexpage = 1;
			}
		} else if (lc_action.equals("update")) {
			try {
				lo_row = this.retrieveRolData(request);
				request.setAttribute("rol", lo_row);
				this.notasContablesManager.updateRol(lo_row, li_codigoUsuario);
				liNexpage = 0;
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
				liNexpage = 1;
			}
		} else if (lc_action.equals("delete")) {
			try {
				// Delete and state change both return to the list whether or not they succeed;
				// only errorMessage tells the two outcomes apart.
				this.notasContablesManager.deleteRol(this
						.retrieveRolData(request), li_codigoUsuario);
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}

			liNexpage = 0;
		} else if (lc_action.equals("changeState")) {
			try {
				// The stored role is read first, so changeEstadoRol receives that record rather
				// than only the posted fields.
				this.notasContablesManager.changeEstadoRol(
						this.notasContablesManager.getRol(this
								.retrieveRolData(request)), li_codigoUsuario);
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}

			liNexpage = 0;
		} else {
			liNexpage = 0;
		}

		// Validando que el usuario exista (identificado)
		if (li_codigoUsuario == 0)
			liNexpage = 2;

		switch (liNexpage) {
		// Case 0 reloads the whole role list after every successful save or delete. A failure here
		// stores the raw exception message, not the getError text, and replaces any earlier error.
		case 0: // Ir a la página del listado
			try {
				request.setAttribute("roles", this.notasContablesManager
						.getRoles());
			} catch (Exception le_e) {
				errorMessage = le_e.getMessage();
			}

			nextPageURL = cs_LIST_VIEW;
			break;
		case 1: // Ir a la página del formulario
			nextPageURL = cs_FORM_VIEW;
			break;
		case 2: // Ir a la página del login: Inicio
			nextPageURL = cs_LOGIN_VIEW;
			break;
		// Search results reuse the list page. The keyword is normalized the same way as for the
		// "search" attribute set above.
		case 3: // Buscar roles con la frase clave
			try {
				request.setAttribute("roles", this.notasContablesManager
						.searchRol(this.getParameterStringUpper(request,
								"fldPalabraClave")));
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}

			nextPageURL = cs_LIST_VIEW;
			break;
		}

		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request,
				response);
	}

}
