/*
 * Serves one screen for the origin-centre settings of accounts, and GET and POST both go through
 * processRequest. processRequest reads fldAction, sends any request without a user code in the
 * session to the login page, and otherwise runs the list, search, form or update branch before
 * forwarding to a JSP. The session attributes "search" and "centrosOperantes" carry the last
 * keyword and its results between requests, so an update can rerun the earlier search. The form
 * for existing accounts opens only when validatePUCData finds that all selected accounts share one
 * configuration. An update saves one PUC per submitted account in a single call.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.carga.dto.Sucursal;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class CentroOperanteServlet
 */
public class CentroOperanteServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Each manager is created once per servlet instance and is used by every request that instance
	 * handles.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	private String cs_FORM_VIEW = "/pages/CentroOperanteFormView.jsp";
	private String cs_LIST_VIEW = "/pages/CentroOperanteListView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	private int getParameterInt(HttpServletRequest request, String fieldName) {
		// A missing or empty parameter yields 0. A non-numeric value makes new Integer throw
		// NumberFormatException.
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
		// A missing parameter returns "" without going through getStringNormalized.
		return request.getParameter(fieldName) == null ? ""
				: StringUtils.getStringNormalized(request
						.getParameter(fieldName));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName,
			String formatDate) {
		// A missing parameter falls back to the no-argument DateUtils.getSQLDate() and is not
		// parsed.
		return request.getParameter(fieldName) == null ? DateUtils.getSQLDate()
				: DateUtils.getSQLDate(DateUtils.getDate(request
						.getParameter(fieldName), formatDate));
	}

	private String getError(String errorMessage) {
		String codigo = "";
		String mensaje = "";
		try {
			// The text before the first colon is used as a message code, so "E01: detail" is
			// looked up as "PUC.E01". With no colon, substring(0, -1) throws and the raw message
			// is returned. The raw message is also returned if the lookup throws.
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("PUC." + codigo);
		} catch (Exception le_e) {
			mensaje = errorMessage;
		}
		return mensaje;
	}

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CentroOperanteServlet() {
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

	private String mergeData(String[] dato) {
		// Joins every value in order with no separator, so {"A", "B"} gives "AB". A null array
		// gives "".
		String aux = "";
		int count = 0;
		if (dato != null) {
			for (count = 0; count < dato.length; count++)
				aux += dato[count];
			return aux;
		}
		return aux;
	}

	private Collection retrievePUCData(HttpServletRequest request)
			throws ServletException, IOException {
		java.util.Collection pucs = new ArrayList();
		PUC row = new PUC();
		int count = 0;
		// fldCuenta must be present, because its length drives the loop.
		String[] cuenta = request.getParameterValues("fldCuenta");
		String[] tipoCentro = request.getParameterValues("fldTipoCentro");
		String indicadorCentro = request.getParameter("fldIndicador");
		String[] centrosAutorizados = request
				.getParameterValues("fldCentrosOperantes");

		for (count = 0; count < cuenta.length; count++) {
			row = new PUC();
			row.setNumeroCuenta(cuenta[count]);
			try {
				// If the lookup fails, the error is ignored and the PUC holding only the account
				// number is kept and saved.
				row = cargaAltamiraManager.getPUC(row);
			} catch (Exception e) {
			}
			// The same merged form values are written onto every account, so all updated accounts
			// end up with one shared configuration.
			row.setTipoCentroOrigenAutorizado(mergeData(tipoCentro));
			row.setIndicadorCentroOrigen(indicadorCentro);
			row.setCentrosOrigenAutorizados(mergeData(centrosAutorizados));
			pucs.add(row);
		}

		return pucs;
	}

	private boolean validatePUCData(HttpServletRequest request)
			throws ServletException, IOException {
		String tipoCentro = "";
		String indicadorCentro = "";
		String centrosAutorizados = "";
		PUC row = new PUC();
		int count = 0;
		boolean indValido = true;

		// fldCuentaSeleccionada must be present, because its length drives the loop.
		String[] cuenta = request.getParameterValues("fldCuentaSeleccionada");

		for (count = 0; count < cuenta.length; count++) {
			row = new PUC();
			row.setNumeroCuenta(cuenta[count].trim());
			try {
				row = cargaAltamiraManager.getPUC(row);
			} catch (java.lang.Exception e) {
				// Unlike in retrievePUCData, a lookup failure here stops the check and becomes a
				// ServletException.
				throw new ServletException(e.getMessage());
			}
			// The first account sets the reference values, with nulls stored as "". Each later
			// account must equal them exactly on all three fields.
			if (count != 0) {
				if (!tipoCentro.equals(row.getTipoCentroOrigenAutorizado()))
					indValido = false;
				if (!indicadorCentro.equals(row.getIndicadorCentroOrigen()))
					indValido = false;
				if (!centrosAutorizados.equals(row
						.getCentrosOrigenAutorizados()))
					indValido = false;
			} else {
				tipoCentro = (row.getTipoCentroOrigenAutorizado() != null) ? row
						.getTipoCentroOrigenAutorizado()
						: "";
				indicadorCentro = (row.getIndicadorCentroOrigen() != null) ? row
						.getIndicadorCentroOrigen()
						: "";
				centrosAutorizados = (row.getCentrosOrigenAutorizados() != null) ? row
						.getCentrosOrigenAutorizados()
						: "";
			}
			// Stops at the first mismatch and skips the remaining lookups.
			if (!indValido)
				break;
		}
		return indValido;
	}

	public java.util.Collection getSucursalesPUC(String codigosSucursales)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		java.util.Collection sucursales = new ArrayList();
		Sucursal sucursal = new Sucursal();

		String codigoSucursal = "";

		if (codigosSucursales != null) {
			// Spaces become '0' before the string is split into 4-character groups. The loop below
			// reads 4 characters and then drops 5, which assumes one separator after each code.
			// For example, "0001-0000-0123" looks up 0001, skips 0000 and looks up 0123.
			codigosSucursales = StringUtils.insertSplit(StringUtils.replace(
					codigosSucursales, " ", "0"), "-", 4);
			while (codigosSucursales.length() > 0) {
				codigoSucursal = codigosSucursales.substring(0, 4);
				// "0000" marks an empty slot and is not looked up.
				if (!codigoSucursal.equals("0000")) {
					sucursal = new Sucursal();
					sucursal.setCodigo(codigoSucursal);
					sucursal = cargaAltamiraManager.getSucursal(sucursal);
					sucursales.add(sucursal);
				}
				// After the last code, substring(5) runs past the end of the string and throws,
				// and the catch ends the loop.
				try {
					codigosSucursales = codigosSucursales.substring(5);
				} catch (Exception le_e) {
					codigosSucursales = "";
				}
			}
			return sucursales;
		} else
			return sucursales;
	}

	// nextPage: 0 = list, 1 = form, 2 = login, 3 = search results
	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		PUC puc = new PUC();
		String errorMessage = "";
		int nextPage = 0;
		String nextPageURL = "";

		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");
		// getSession() creates a session if none exists, so a later attribute read can still
		// return null.
		HttpSession session = request.getSession();
		int codigoUsuario = 0;
		try {
			// A missing or non-Integer attribute leaves the code at 0, which is treated as not
			// logged in.
			codigoUsuario = ((Integer) session
					.getAttribute("fldCodigoUsuarioNC")).intValue();
		} catch (Exception le_e) {
			codigoUsuario = 0;
		}

		request.setAttribute("option", option);
		// The page number defaults to "1" when fldPage is missing or empty.
		request.setAttribute("fldPage", getParameterString(request, "fldPage")
				.equals("") ? "1" : getParameterString(request, "fldPage"));

		if (codigoUsuario == 0) {
			nextPage = 2;
		} else if (action.equals("list")) {
			nextPage = 0;
		} else if (action.equals("search")) {
			// The keyword is kept in the session so the update branch can refresh the same results
			// later. The search itself runs in case 3.
			session.setAttribute("search", getParameterStringUpper(request,
					"fldPalabraClave"));
			nextPage = 3;
		} else if (action.equals("formNew")) {
			request.setAttribute("puc", new PUC());
			nextPage = 1;
		} else if (action.equals("formExist")) {
			try {
				if (validatePUCData(request)) {
					String[] cuentasSeleccionadas = request
							.getParameterValues("fldCuentaSeleccionada");
					request.setAttribute("cuentasSeleccionadas",
							cuentasSeleccionadas);
					// The first selected account stands for all of them, since validatePUCData
					// found their settings identical.
					puc.setNumeroCuenta(cuentasSeleccionadas[0]);
					puc = cargaAltamiraManager.getPUC(puc);
					request.setAttribute("centroOperante", puc);
					request.setAttribute("sucursalesCentroOperante",
							this.getSucursalesPUC(puc
									.getCentrosOrigenAutorizados()));
					nextPage = 1;
				} else {
					errorMessage = "Las cuentas que seleccione deben tener la misma configuración para Tipo Centro Autorizado, Indicador, Centros Autorizados";
					nextPage = 0;
				}
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 0;
			}
		} else if (action.equals("update")) {
			try {
				// If saving fails, the form is shown again with the error. If only the refresh
				// fails, the list still shows, with the error message.
				cargaAltamiraManager.updatePUCs(retrievePUCData(request));
				try {
					session.setAttribute("centrosOperantes",
							cargaAltamiraManager.searchPUC((String) session
									.getAttribute("search")));
				} catch (Exception le_e) {
					errorMessage = getError(le_e.getMessage());
				}
				nextPage = 0;
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
				nextPage = 1;
			}
		} else {
			// Any other action, including an empty one, clears the stored results and keyword.
			session.setAttribute("centrosOperantes", new ArrayList());
			session.setAttribute("search", "");
			nextPage = 0;
		}

		if (codigoUsuario == 0) {
			nextPage = 2;
		}

		switch (nextPage) {
		case 0:
			nextPageURL = cs_LIST_VIEW;
			break;
		case 1:
			// The form always receives the full branch list. A failure here shows the raw
			// exception message without the getError lookup.
			try {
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
				// Results go into the session, not the request, so the list view and later update
				// refreshes can read them.
				session.setAttribute("centrosOperantes", cargaAltamiraManager
						.searchPUC(getParameterStringUpper(request,
								"fldPalabraClave")));
			} catch (Exception le_e) {
				errorMessage = getError(le_e.getMessage());
			}
			nextPageURL = cs_LIST_VIEW;
			break;
		}

		// Always set, and left as "" when no step failed.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request,
				response);
	}
}
