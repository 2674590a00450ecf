/*
 * Starts the real web application once per JVM: an in-memory H2 database, a GreenMail SMTP server
 * on a free port and an embedded Jetty server on an ephemeral port. Each instance then acts as a
 * separate browser with its own session cookie. enviar posts a form and returns the response body.
 * The static helpers valor and ejecutar open their own JDBC connections to the same database, so
 * tests can seed data and check results directly. State is shared through the static fields, so
 * every test class in the JVM uses one server and one database.
 */
package com.torleren.bbva.notascontables.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * La aplicacion web real (src/main/webapp) en un Jetty embebido sobre una H2
 * en memoria con un servidor SMTP de prueba (correo), y un navegador que
 * guarda su cookie de sesion.
 */
public class AplicacionWeb {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open; without
	 * it, each short connection in valor or ejecutar would see an empty database.
	 */
	public static final String JDBC_URL = "jdbc:h2:mem:notascontables;DB_CLOSE_DELAY=-1";
	/**
	 * Stays null until the server has started, so it also acts as the started-once flag checked in
	 * the constructor.
	 */
	private static String base;
	/**
	 * Public so tests can read the messages the application sends.
	 */
	public static GreenMail correo;
	/**
	 * Holds only the name=value part of the last Set-Cookie received, and is sent back on later
	 * requests.
	 */
	private String cookie;

	/**
	 * Un navegador nuevo (sesion propia) sobre la aplicacion, que arranca una
	 * vez.
	 */
	public AplicacionWeb() throws Exception {
		// The lock on the class lets only one constructor start the servers, even when tests run
		// on several threads.
		synchronized (AplicacionWeb.class) {
			if (base == null) {
				// Set before Jetty starts, so Configuracion.getPropiedad("jdbc.url") returns the
				// H2 URL instead of the file's value.
				System.setProperty("jdbc.url", JDBC_URL);
				// Binding port 0 asks the OS for a free port. It is closed at once so GreenMail
				// can bind to that number.
				ServerSocket lo_libre = new ServerSocket(0);
				int li_puertoCorreo = lo_libre.getLocalPort();
				lo_libre.close();
				correo = new GreenMail(new ServerSetup(li_puertoCorreo,
						"127.0.0.1", "smtp"));
				correo.start();
				// The SMTP host and port properties point the application's mail at GreenMail.
				System.setProperty("mail.smtp.host", "127.0.0.1");
				System.setProperty("mail.smtp.port", String.valueOf(li_puertoCorreo));
				// Port 0 lets the OS pick the HTTP port. The real port is read back from the first
				// connector once the server has started.
				Server lo_servidor = new Server(new InetSocketAddress(
						"127.0.0.1", 0));
				WebAppContext lo_contexto = new WebAppContext("src/main/webapp", "/");
				// Classes come from the test classpath before the webapp's own, so the application
				// runs against the same classes the tests load.
				lo_contexto.setParentLoaderPriority(true);
				// Only container jars whose names contain "jstl" are scanned by the webapp.
				lo_contexto.setAttribute(
						"org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
						".*/[^/]*jstl.*\\.jar$");
				// AnnotationConfiguration is inserted before JettyWebXmlConfiguration so that
				// annotated servlets and listeners are found when the context starts.
				Configuration.ClassList.setServerDefault(lo_servidor).addBefore(
						JettyWebXmlConfiguration.class.getName(),
						AnnotationConfiguration.class.getName());
				lo_servidor.setHandler(lo_contexto);
				lo_servidor.start();
				base = "http://127.0.0.1:"
						+ ((ServerConnector) lo_servidor.getConnectors()[0])
								.getLocalPort();
			}
		}
	}

	/**
	 * Envia el formulario (pares nombre, valor) a la ruta y retorna el HTML.
	 */
	public String enviar(String ruta, String... campos) throws Exception {
		HttpURLConnection lo_con = (HttpURLConnection) new URL(base + ruta)
				.openConnection();
		// Redirects are not followed. The body returned and any Set-Cookie header belong to this
		// exact response.
		lo_con.setInstanceFollowRedirects(false);
		if (cookie != null)
			lo_con.setRequestProperty("Cookie", cookie);
		StringBuffer lc_cuerpo = new StringBuffer();
		// campos holds name/value pairs. Only values are URL-encoded: ("fldNombre", "a b") gives
		// "fldNombre=a+b". An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < campos.length; i += 2)
			lc_cuerpo.append(i == 0 ? "" : "&").append(campos[i]).append("=")
					.append(URLEncoder.encode(campos[i + 1], "UTF-8"));
		// Enabling output turns the request into a POST, even when the body is empty.
		lo_con.setDoOutput(true);
		lo_con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream lo_salida = lo_con.getOutputStream();
		lo_salida.write(lc_cuerpo.toString().getBytes("UTF-8"));
		lo_salida.close();
		// Writing the body first sends the request, so the response headers can now be read.
		// "JSESSIONID=x; Path=/" is kept as "JSESSIONID=x".
		String lc_cookie = lo_con.getHeaderField("Set-Cookie");
		if (lc_cookie != null)
			cookie = lc_cookie.split(";")[0];
		// For status 400 and above, the error stream is read so error pages come back as text
		// instead of as an exception. The loop also allows that stream to be null.
		InputStream lo_entrada = lo_con.getResponseCode() >= 400 ? lo_con
				.getErrorStream() : lo_con.getInputStream();
		ByteArrayOutputStream lo_html = new ByteArrayOutputStream();
		byte[] lb_bloque = new byte[4096];
		for (int n; lo_entrada != null && (n = lo_entrada.read(lb_bloque)) > 0;)
			lo_html.write(lb_bloque, 0, n);
		return lo_html.toString("UTF-8");
	}

	/**
	 * Ingresa con el codigo de empleado; retorna la pagina que llega.
	 */
	public String ingresar(String codigoEmpleado) throws Exception {
		// The response is whatever this one POST returns, because redirects are not followed.
		return enviar("/LoginServlet", "fldCodigoEmpleado", codigoEmpleado);
	}

	/**
	 * Primera columna de la primera fila de la consulta, o null.
	 */
	public static String valor(String sql) throws Exception {
		// Each call opens a new connection as "sa" with an empty password. Closing it in finally
		// also closes the statement and result set.
		Connection lo_con = DriverManager.getConnection(JDBC_URL, "sa", "");
		try {
			Statement lo_st = lo_con.createStatement();
			ResultSet lo_rs = lo_st.executeQuery(sql);
			// Returns null when the query yields no rows, which the tests use to check that a
			// record was deleted.
			return lo_rs.next() ? lo_rs.getString(1) : null;
		} finally {
			lo_con.close();
		}
	}

	/**
	 * Runs one SQL statement on its own connection. A statement that fails throws, and the
	 * connection is still closed.
	 */
	public static void ejecutar(String sql) throws Exception {
		Connection lo_con = DriverManager.getConnection(JDBC_URL, "sa", "");
		try {
			lo_con.createStatement().execute(sql);
		} finally {
			lo_con.close();
		}
	}
}
