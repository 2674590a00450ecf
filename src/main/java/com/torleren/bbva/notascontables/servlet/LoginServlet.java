/*
 * Signs a user into the module by employee code alone. GET and POST both go through
 * processRequest, which looks the code up with the session access bean. An active user has its
 * code and object stored in the HTTP session and is forwarded to the menu; any other result
 * forwards back to the login view with an error. A request with no code goes to the menu only when
 * the session already holds a user code.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.dto.UsuarioModulo;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Ingreso al modulo (sustituto del ingreso corporativo del banco): toma el
 * codigo de empleado de un usuario activo del modulo, sin clave.
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.processRequest(request, response);
	}

	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String errorMessage = "";
		String nextPageURL = "/pages/LoginView.jsp";
		UsuarioModulo usuarioModulo = new UsuarioModulo();
		HttpSession session = request.getSession();

		// A missing parameter becomes "" so the check below never sees null; trimming makes a
		// blank code count as empty.
		usuarioModulo.setCodigoEmpleado(request
				.getParameter("fldCodigoEmpleado") == null ? "" : request
				.getParameter("fldCodigoEmpleado").trim());

		if (!usuarioModulo.getCodigoEmpleado().equals("")) {
			try {
				usuarioModulo = this.notasContablesManager
						.getUsuarioModulo(usuarioModulo);
				// The user is accepted only if the lookup returned a nonzero code and state "A".
				if (usuarioModulo.getCodigo() != 0
						&& usuarioModulo.getEstado().equals("A")) {
					session.setAttribute("fldCodigoUsuarioNC", new Integer(
							usuarioModulo.getCodigo()));
					session.setAttribute("usuarioActual", usuarioModulo);
					nextPageURL = "/pages/MenuView.jsp";
				} else {
					errorMessage = Messages.getString("Login.usuarioNoValido");
				}
			} catch (Exception le_e) {
				// Any lookup failure shows its message as the error and keeps the login view.
				errorMessage = le_e.getMessage();
			}
		} else if (session.getAttribute("fldCodigoUsuarioNC") != null) {
			nextPageURL = "/pages/MenuView.jsp";
		}

		// Always set, as "" when there is no error, so the view can read it on every path.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request,
				response);
	}
}
