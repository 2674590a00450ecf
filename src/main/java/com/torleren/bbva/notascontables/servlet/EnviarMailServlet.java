/*
 * Sends one fixed notification e-mail through EMailSender on each GET or POST, then forwards to
 * the mail result view. The outcome is passed to that view in the errorMessage attribute,
 * including on success.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.util.EMailSender;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnviarMailServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private EMailSender enviarEMail = new EMailSender();
      
    public EnviarMailServlet() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		processRequest(request, response);
	} 
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		processRequest(request, response);
	}
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
    	try {
    		// The sender, recipient, subject and body are fixed; no request parameter is read.
    		enviarEMail.sendEmail("usuario.origen@correo.example", "usuario.destino@correo.example", "M\u00F3dulo Notas Contables - Registro para aprobar",
    				"Por favor ingrese al m\u00F3dulo de Notas Contable, se le ha asignado un registro que requiere su verificaci\u00F3n");
    		request.setAttribute("errorMessage", "Mensaje enviado OK");
    	}
    	catch (Exception le_e) {
    		// On failure, the exception text goes to the view and the stack trace goes to standard
    		// error. The forward below still runs.
    		request.setAttribute("errorMessage", le_e.getMessage());
    		le_e.printStackTrace();
    	}
		getServletContext().getRequestDispatcher("/pages/EnviarMailView.jsp").forward(request, response);
	}

}
