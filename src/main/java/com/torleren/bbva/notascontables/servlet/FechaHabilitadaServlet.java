/*
 * Handles list, search, form, create, update, bulk-update and delete requests for FechaHabilitada
 * records. GET and POST both go to processRequest, which reads the user code from the session and
 * maps fldAction to a numeric next-page code, performing any write through
 * NotasContablesSessionAccessBean. A switch on that code then loads the data the chosen view needs
 * and forwards with an errorMessage attribute. A request without a user code in the session is
 * always sent to the login page, and no write runs for it.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.FechaHabilitada;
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
 * <p>Title: FechaHabilitadaServlet</p>
 * <p>Description: Servlet que carga los datos a la capa de negocios para FechaHabilitada.</p>
 */

public class FechaHabilitadaServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;


	/**
	 * Created once per servlet instance and shared by every request it serves;
	 * notasContablesManager does all FechaHabilitada reads and writes, while cargaAltamiraManager
	 * only supplies the branch list for the form view.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	/**
	 * Forward targets: processRequest sends nextPage 0 and 3 to the list view, 1 to the form view
	 * and 2 to login.
	 */
	private String cs_FORM_VIEW  = "/pages/FechaHabilitadaFormView.jsp";
	private String cs_LIST_VIEW  = "/pages/FechaHabilitadaListView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	public FechaHabilitadaServlet() {
		super();
	}

	/**
	 * Returns 0 when the parameter is absent or empty; any other text is parsed by Integer, so a
	 * value like "12a" throws NumberFormatException, which the calling action branches catch and
	 * turn into an error message.
	 */
	private int getParameterInt(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) != null && !request.getParameter(fieldName).equals(""))
			? new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue();
	}

	private String getParameterString(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null) ? "" : request.getParameter(fieldName);
	}

	private String getParameterStringUpper(HttpServletRequest request, String fieldName) {
		return (request.getParameter(fieldName) == null) ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate) {
		return (request.getParameter(fieldName) == null) ?
				DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate));
	}

	/**
	 * Turns a business-layer exception message into display text: for "E01: detalle" the prefix
	 * "E01" becomes the key "FechaHabilitada.E01" looked up through Messages. A null message, a
	 * message without a colon (indexOf gives -1, so substring throws) or any lookup failure falls
	 * back to the message itself.
	 */
	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";

		try {
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));

			mensaje = Messages.getString("FechaHabilitada." + codigo);
		}
		catch (Exception le_e) {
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
	 * Missing numeric fields become 0 and a missing branch code becomes an empty string, so the
	 * DTO is never left with null in these fields.
	 */
	private FechaHabilitada retrieveFechaHabilitadaData(HttpServletRequest request) throws ServletException, IOException {
		FechaHabilitada row = new FechaHabilitada();

		row.setCodigo(this.getParameterInt(request, "fldCodigo"));
		row.setCodigoSucursal(this.getParameterString(request, "fldCodigoSucursal"));
		row.setDias(this.getParameterInt(request, "fldDias"));

		return row;
	}

	/**
	 * Works in two phases: the action chain only performs writes and sets nextPage, then the
	 * switch loads what the chosen view shows, so a list shown after a write reflects that write.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		FechaHabilitada fechaHabilitada = new FechaHabilitada();

		String errorMessage = "";

		// switch-page variable:
		// 0 = lists
		// 1 = forward form view
		// 2 = forward login page
		// 3 = retrieves for search
		int nextPage = 0;
		String nextPageURL = "";

		String action = this.getParameterString(request, "fldAction");
		String option = this.getParameterString(request, "fldOption");

		HttpSession session = request.getSession();
		// A missing session attribute (null unboxing) or one of another type both land in the
		// catch and leave 0, which this method treats as not logged in.
		int codigoUsuario = 0;

		try {
			codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		}
		catch (Exception le_e) {
			codigoUsuario = 0;
		}

		//set the option to show in sections title
		request.setAttribute("option", option);
		// Passes fldPage on to the view, defaulting to "1" when it is absent or empty.
		request.setAttribute("fldPage", this.getParameterString(request, "fldPage").equals("") ? "1" : this.getParameterString(request, "fldPage"));

		//---------------------------------------------------------------------------------------
		//------------------ Select the next view -----------------------------------------------
		//---------------------------------------------------------------------------------------
		if (codigoUsuario == 0) {
			nextPage = 2;
		} else if (action.equals("list")) { // this action is to show the list view (index)
			nextPage = 0;
		} else if (action.equals("search")) {
			request.setAttribute("search", this.getParameterStringUpper(request, "fldPalabraClave"));
			nextPage = 3;
		} else if (action.equals("formNew")) {
			request.setAttribute("fechaHabilitada", new FechaHabilitada());
			nextPage = 1;
		} else if (action.equals("formExist")) {
			try {
				fechaHabilitada = this.retrieveFechaHabilitadaData(request);
				// Only the key fields read from the request matter here; the view receives the
				// stored record returned by getFechaHabilitada, and on failure the list is shown
				// with the error instead.
				request.setAttribute("fechaHabilitada", notasContablesManager.getFechaHabilitada(fechaHabilitada));
				nextPage = 1;
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
				nextPage = 0;
			}
		} else if (action.equals("add")) {
			try {
				fechaHabilitada = this.retrieveFechaHabilitadaData(request);
				// Set before the write so that, if addFechaHabilitada throws, the form comes back
				// with the values the user entered.
				request.setAttribute("fechaHabilitada", fechaHabilitada);
				notasContablesManager.addFechaHabilitada(fechaHabilitada, codigoUsuario);
				nextPage = 0; //if success go to list
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
				nextPage = 1; //if there are errors go back to the form
			}
		} else if (action.equals("updateAll")) {
			try {
				// Sends one fldDias value, fldTarget and every checked fldSucursalSeleccionada
				// value in a single call; getParameterValues gives null when nothing is checked.
				// The list view follows whether or not the call fails.
				notasContablesManager.updateTodasFechasHabilitadas(this.getParameterInt(request, "fldDias"),
								this.getParameterString(request, "fldTarget"), request.getParameterValues("fldSucursalSeleccionada"), codigoUsuario);
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
			}
			nextPage = 0;
		} else if (action.equals("update")) {
			try {
				fechaHabilitada = this.retrieveFechaHabilitadaData(request);
				request.setAttribute("fechaHabilitada", fechaHabilitada);
				notasContablesManager.updateFechaHabilitada(fechaHabilitada, codigoUsuario);
				nextPage = 0; //if success go to list
			} catch (Exception le_e) {
				errorMessage = this.getError(le_e.getMessage());
				nextPage = 1; //if there are errors go back to the form
			}
		} else if (action.equals("delete")) {
			try {
				notasContablesManager.deleteFechaHabilitada(this.retrieveFechaHabilitadaData(request), codigoUsuario);
			} catch (Exception le_e) {
				// Unlike the other writes, the raw exception message is shown without passing
				// through getError.
				errorMessage = le_e.getMessage();
			}
			nextPage = 0;
		} else {
			nextPage = 0;
		}


		// Repeats the login check after the action chain so that nextPage 2 stands no matter which
		// branch ran.
		if (codigoUsuario == 0) {
			nextPage = 2;
		}

		//---------------------------------------------------------------------------------------
		//------------------ Get the next view --------------------------------------------------
		//---------------------------------------------------------------------------------------
		switch (nextPage) {
			case 0:
				try {
					// A failure here overwrites any error message set during the action phase.
					request.setAttribute("fechasHabilitadas", notasContablesManager.getFechasHabilitadas());
				} catch (Exception le_e) {
					errorMessage = le_e.getMessage();
				}
				nextPageURL = cs_LIST_VIEW;
				break;
			case 1:
				try {
					request.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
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
					// Reads fldPalabraClave with the same normalization used for the search
					// attribute, so the keyword shown and the keyword queried are the same.
					request.setAttribute("fechasHabilitadas", notasContablesManager.searchFechaHabilitada(
																	this.getParameterStringUpper(request, "fldPalabraClave")));
				} catch (Exception le_e) {
					errorMessage = this.getError(le_e.getMessage());
				}
				nextPageURL = cs_LIST_VIEW;
				break;
		}

		//pass the error message to the next page as a request attribute
		request.setAttribute("errorMessage",errorMessage);

		//forward to the next page to show
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
    }
}
