/*
 * Handles listing, keyword search, create, edit, delete and state changes for CentroEspecial
 * records over both GET and POST. Each request is routed by the fldAction parameter: form fields
 * are read into a CentroEspecial, the matching NotasContablesSessionAccessBean call is made, and
 * then the data the chosen view needs is loaded before forwarding to a JSP. Requests whose session
 * holds no user code go to the login view. Exceptions from the beans become the errorMessage
 * request attribute.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.CentroEspecial;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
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
 * Servlet implementation class CentroEspecialServlet
 */
public class CentroEspecialServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Both access beans are created once with the servlet instance and used by every request it
	 * serves.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	private String cs_FORM_VIEW = "/pages/CentroEspecialFormView.jsp";
	private String cs_LIST_VIEW = "/pages/CentroEspecialListView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	private int getParameterInt(HttpServletRequest request, String fieldName) {
		// A missing or empty parameter yields 0, so "" gives 0 and "12" gives 12. Non-numeric text
		// throws NumberFormatException, which the calling action's catch turns into an error
		// message.
		return request.getParameter(fieldName) != null
				&& !request.getParameter(fieldName).equals("") ? new Integer(
				request.getParameter(fieldName)).intValue() : new Integer(0)
				.intValue();
	}

	private String getParameterString(HttpServletRequest request,
			String fieldName) {
		return request.getParameter(fieldName) == null ? ""
				: request.getParameter(fieldName);
	}

	private String getParameterStringUpper(HttpServletRequest request,
			String fieldName) {
		// Missing gives ""; otherwise the value passes through StringUtils.getStringNormalized,
		// the same form used when the search keyword is sent to the bean.
		return request.getParameter(fieldName) == null ? ""
				: StringUtils.getStringNormalized(request
						.getParameter(fieldName));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName,
			String formatDate) {
		// A missing parameter falls back to DateUtils.getSQLDate() with no argument instead of
		// parsing with formatDate.
		return request.getParameter(fieldName) == null ? DateUtils.getSQLDate()
				: DateUtils.getSQLDate(DateUtils.getDate(request
						.getParameter(fieldName), formatDate));
	}

	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";
		try {
			// The text before the first colon becomes the message key; for "E01: x" the lookup key
			// is "CentroEspecial.E01". With no colon, indexOf gives -1 and substring throws, so
			// the raw message is returned. The same happens if the lookup throws, or if the
			// message is null.
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("CentroEspecial." + codigo);
		} catch (Exception le_e) {
			mensaje = errorMessage;
		}
		return mensaje;
	}

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CentroEspecialServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request,
	 *      HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request,
	 *      HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	private CentroEspecial retrieveCentroEspecialData(
			HttpServletRequest request) throws ServletException, IOException {
		CentroEspecial row = new CentroEspecial();

		// codigo becomes 0 when fldCodigo is absent, for example when the form is submitted for a
		// new record.
		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoSucursal(getParameterString(request, "fldCodigoSucursal"));
		row.setEstado(getParameterString(request, "fldEstado"));

		return row;
	}

	// nextPage: 0 = list, 1 = form, 2 = login, 3 = search results
	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		CentroEspecial centroEspecial = new CentroEspecial();
		String errorMessage = "";
		int nextPage = 0;
		String nextPageURL = "";

		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		// getSession() creates a session if none exists, so the attribute read below may find
		// nothing.
		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		try {
			// A missing attribute casts to null and throws on intValue(), and a non-Integer value
			// throws ClassCastException. Both leave codigoUsuario at 0, which routes to login.
			codigoUsuario = ((Integer) session
					.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			codigoUsuario = 0;
		}

		request.setAttribute("option", option);
		// Page number passed to the view defaults to "1" when fldPage is missing or empty.
		request.setAttribute("fldPage", getParameterString(request, "fldPage")
				.equals("") ? "1" : getParameterString(request, "fldPage"));

		// The login check runs before any action, so no bean call is made without a user code.
		if (codigoUsuario == 0) {
			nextPage = 2;
		} else if (action.equals("list")) {
			nextPage = 0;
		} else if (action.equals("search")) {
			request.setAttribute("search", getParameterStringUpper(request,
					"fldPalabraClave"));
			nextPage = 3;
		} else if (action.equals("formNew")) {
			request.setAttribute("centroEspecial", new CentroEspecial());
			nextPage = 1;
		} else if (action.equals("formExist")) {
			try {
				centroEspecial = retrieveCentroEspecialData(request);
				request.setAttribute("centroEspecial", notasContablesManager
						.getCentroEspecial(centroEspecial));
				nextPage = 1;
			} catch (Exception le_e) {
				// If the record cannot be loaded for editing, the request falls back to the list.
				errorMessage = getError(le_e.getMessage());
				nextPage = 0;
			}
		} else if (action.equals("add")) {
			try {
				centroEspecial = retrieveCentroEspecialData(request);
				// The submitted values are set before the bean call so that if it fails, the form
				// is shown again with what the user entered.
				request.setAttribute("centroEspecial", centroEspecial);
				notasContablesManager.addCentroEspecial(centroEspecial,
						codigoUsuario);
				nextPage = 0;
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 1;
			}
		} else if (action.equals("update")) {
			try {
				centroEspecial = retrieveCentroEspecialData(request);
				request.setAttribute("centroEspecial", centroEspecial);
				notasContablesManager.updateCentroEspecial(centroEspecial,
						codigoUsuario);
				nextPage = 0;
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 1;
			}
		} else if (action.equals("delete")) {
			try {
				// Delete returns to the list whether it succeeded or failed; only errorMessage
				// differs.
				notasContablesManager.deleteCentroEspecial(
						retrieveCentroEspecialData(request), codigoUsuario);
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
			nextPage = 0;
		} else if (action.equals("changeState")) {
			try {
				// The stored record is fetched first, so the state change works on the persisted
				// values rather than on the form fields.
				notasContablesManager.changeEstadoCentroEspecial(
						notasContablesManager
								.getCentroEspecial(retrieveCentroEspecialData(request)), codigoUsuario);
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
			nextPage = 0;
		} else {
			nextPage = 0;
		}

		if (codigoUsuario == 0) {
			nextPage = 2;
		}

		// View data is loaded after the action, so the list shown after add, update or delete
		// reflects the change.
		switch (nextPage) {
		case 0:
			try {
				request.setAttribute("centrosEspeciales",
						notasContablesManager.getCentrosEspeciales());
			} catch (Exception le_e) {
				// The list-load error is shown as the raw exception message without the catalog
				// lookup in getError.
				errorMessage = le_e.getMessage();
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		case 1:
			try {
				// The form view gets the branch list from the Altamira bean, both for new and for
				// existing records.
				request.setAttribute("sucursales", cargaAltamiraManager
						.getSucursales());
			} catch (Exception le_e) {
				errorMessage = le_e.getMessage();
			}
			nextPageURL = cs_FORM_VIEW;
			break;
		case 2:
			nextPageURL = cs_LOGIN_VIEW;
			break;
		case 3:
			try {
				request.setAttribute("centrosEspeciales", notasContablesManager
						.searchCentroEspecial(getParameterStringUpper(request,
								"fldPalabraClave")));
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		}

		// errorMessage is always set and is "" when nothing failed, so the view can test it
		// without a null check.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request,
				response);
	}

}
