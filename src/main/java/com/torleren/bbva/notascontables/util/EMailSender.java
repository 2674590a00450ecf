/*
 * Sends one plain-text message over SMTP. The host and port come from Configuracion, a mail
 * session is built from them, and sender, recipients, subject and body are set in UTF-8 before
 * Transport.send delivers it.
 */
package com.torleren.bbva.notascontables.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envio de correos por el servidor SMTP de la configuracion (mail.smtp.host,
 * mail.smtp.port).
 */
public class EMailSender {

	public void sendEmail(String para, String de, String asunto, String texto)
			throws MessagingException {
		// An empty recipient sends nothing and raises no error.
		if (para.equals("")) return;
		Properties lo_propiedades = new Properties();
		lo_propiedades.put("mail.smtp.host", Configuracion
				.getPropiedad("mail.smtp.host"));
		lo_propiedades.put("mail.smtp.port", Configuracion
				.getPropiedad("mail.smtp.port"));
		MimeMessage lo_mensaje = new MimeMessage(Session
				.getInstance(lo_propiedades));
		lo_mensaje.setFrom(new InternetAddress(de));
		// InternetAddress.parse takes a comma-separated list, so one call can reach several
		// recipients.
		lo_mensaje.setRecipients(Message.RecipientType.TO, InternetAddress
				.parse(para));
		lo_mensaje.setSubject(asunto, "UTF-8");
		lo_mensaje.setText(texto, "UTF-8");
		Transport.send(lo_mensaje);
	}
}
