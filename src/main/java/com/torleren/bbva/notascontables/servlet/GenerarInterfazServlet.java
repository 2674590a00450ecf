/*
 * Generates the accounting interface file in the web application's /outbox/ directory through the
 * session bean, then forwards to ICView with that directory and the file name. Requests without a
 * user code in the session are forwarded to login before anything is written.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: GenerarInterfazServlet</p>
 * <p>Description: Servlet que genera el archivo de interfaz contable.</p>
 */

public class GenerarInterfazServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();


	public GenerarInterfazServlet() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The fixed name used both for the file that is written and for the nombreArchivoIC
		// attribute.
		String nombreArchivo = "ARCHIVO_ENT_INTERCONTA_NTCON.TXT";
		if (request.getSession().getAttribute("fldCodigoUsuarioNC") == null) {
			getServletContext().getRequestDispatcher("/pages/LoginView.jsp").forward(request, response);
			return;
		}
		try {
			// The target path is the filesystem location of /outbox/ plus the fixed name; if
			// generation throws, its message becomes errorMessage, but the path and name
			// attributes are still set and ICView is still shown.
			notasContablesManager.generarInterfazContable(request.getRealPath("/outbox/") + "/" + nombreArchivo);
		}
		catch (Exception le_e) {
			request.setAttribute("errorMessage", le_e.getMessage());
		}

		request.setAttribute("rutaArchivoIC", request.getRealPath("/outbox/"));
		request.setAttribute("nombreArchivoIC", nombreArchivo);

		getServletContext().getRequestDispatcher("/pages/ICView.jsp").forward(request, response);
    }
}
