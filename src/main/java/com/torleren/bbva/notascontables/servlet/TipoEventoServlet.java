/*
 * Serves create, list, search, edit, delete and state-change requests for TipoEvento records, with
 * GET and POST both handled by processRequest. processRequest reads fldAction, rebuilds a
 * TipoEvento from form fields, calls the matching NotasContablesSessionAccessBean method and picks
 * a numeric page code. A final switch turns that code into a JSP path, loading list data for the
 * list view, and forwards with option, fldPage, errorMessage and the record or list as request
 * attributes. A request with no usable user code in the session always goes to the login view.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.TipoEvento;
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

public class TipoEventoServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Created with the servlet object and used by every request it handles.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();

	/**
	 * Targets of the page codes: 1 is the form, 0 and 3 are the list, and 2 is login.
	 */
	private String cs_FORM_VIEW = "/pages/TipoEventoFormView.jsp";
	private String cs_LIST_VIEW = "/pages/TipoEventoListView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	/**
	 * A missing or empty parameter gives 0. Otherwise the text is parsed, so "12" gives 12 and
	 * "abc" throws NumberFormatException, which processRequest catches and passes through
	 * getError.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null || request.getParameter(fieldName).equals(""))?new Integer(0).intValue():new Integer(request.getParameter(fieldName)).intValue();
	}

	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null)?new String(""):request.getParameter(fieldName);
	}

	/**
	 * An absent parameter gives an empty string. A present one, even an empty one, goes through
	 * StringUtils.getStringNormalized.
	 */
	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null)?new String(""):StringUtils.getStringNormalized(request.getParameter(fieldName));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return (request.getParameter(fieldName) == null)?DateUtils.getSQLDate():DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}

	/**
	 * The text before the first colon becomes a Messages key, so "E01: text" looks up
	 * TipoEvento.E01. With no colon, indexOf returns -1 and substring throws. Any failure,
	 * including a null message, returns the original message unchanged.
	 */
	private String getError(String errorMessage) {
		String codigo = "", mensaje = "";
		try {
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("TipoEvento."+codigo);
		} catch (Exception e) {
			mensaje = errorMessage;
		}
		return mensaje;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Reads only fldCodigo, fldNombre and fldEstado. A non-numeric fldCodigo throws here.
	 */
	private TipoEvento retrieveTipoEventoData(HttpServletRequest request) throws ServletException, IOException {
		TipoEvento row = new TipoEvento();
        row.setCodigo(getParameterInt(request, "fldCodigo"));
        row.setNombre(getParameterStringUpper(request, "fldNombre"));
        row.setEstado(getParameterString(request, "fldEstado"));
        return row;
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		TipoEvento tipoEvento = new TipoEvento();

		String errorMessage = "";

		int nextPage= 0;
		String nextPageURL = "";

		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");

		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		// A missing attribute unboxes null and throws, and so does a non-Integer value. Both leave
		// 0, which sends the request to login.
		try {
			codigoUsuario = (Integer)session.getAttribute("fldCodigoUsuarioNC");
		} catch (Exception e) {
			codigoUsuario = 0;
		}

		request.setAttribute("option", option);
		// Passes the current page on to the view, using "1" when it is absent or empty.
		request.setAttribute("fldPage", ((getParameterString(request, "fldPage").equals(""))?"1":getParameterString(request, "fldPage")));

		if (codigoUsuario == 0) {
			nextPage = 2; //login
		} else if (action.equals("list")) {
			nextPage = 0; //list
		} else if (action.equals("search")) {
			request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
			nextPage = 3; //list
		} else if (action.equals("formNew")) {
			request.setAttribute("tipoEvento", new TipoEvento());
			nextPage = 1; //form
		} else if (action.equals("formExist")) {
			try {
				tipoEvento = retrieveTipoEventoData(request);
				request.setAttribute("tipoEvento", notasContablesManager.getTipoEvento(tipoEvento));
				nextPage = 1; //form
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
				nextPage = 0; //list
			}
		} else if (action.equals("add")) {
			try {
				tipoEvento = retrieveTipoEventoData(request);
				// Set before the save so that a failed add shows the form again with the submitted
				// values.
				request.setAttribute("tipoEvento", tipoEvento);
				notasContablesManager.addTipoEvento(tipoEvento, codigoUsuario);
				nextPage = 0; //list
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
				nextPage = 1; //form
			}
		} else if (action.equals("update")) {
			try {
				tipoEvento = retrieveTipoEventoData(request);
				request.setAttribute("tipoEvento", tipoEvento);
				notasContablesManager.updateTipoEvento(tipoEvento, codigoUsuario);
				nextPage = 0; //list
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
				nextPage = 1; //form
			}
		} else if (action.equals("delete")) {
			try {
				notasContablesManager.deleteTipoEvento(retrieveTipoEventoData(request), codigoUsuario);
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
			}
			// The list is shown whether or not the delete succeeded. A failure only sets
			// errorMessage.
			nextPage = 0; //list
		} else if (action.equals("changeState")) {
			try {
				// Loads the stored record and passes that, not the request-built one, to
				// changeEstadoTipoEvento.
				notasContablesManager.changeEstadoTipoEvento(notasContablesManager.getTipoEvento(retrieveTipoEventoData(request)), codigoUsuario);
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
			}
			nextPage = 0; //list
		} else {
			nextPage = 0; //Default
		}

		if (codigoUsuario == 0) {
			nextPage = 2; //login
		}

		switch (nextPage) {
		case 0:
			try {
				request.setAttribute("tiposEvento", notasContablesManager.getTiposEvento());
			} catch (Exception e) {
				// Uses the raw exception message rather than getError, and replaces any message
				// from the action branch.
				errorMessage = e.getMessage();
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		case 1:
			nextPageURL = cs_FORM_VIEW;
			break;
		case 2:
			nextPageURL = cs_LOGIN_VIEW;
			break;
		case 3:
			try {
				request.setAttribute("tiposEvento", notasContablesManager.searchTipoEvento(getParameterStringUpper(request, "fldPalabraClave")));
			} catch (Exception e) {
				errorMessage = getError(e.getMessage());
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		}

		// Always set, and empty when nothing failed, so the view can read it in every case.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);

	}

}
