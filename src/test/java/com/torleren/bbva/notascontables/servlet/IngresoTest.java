/*
 * Drives login and session handling through the AplicacionWeb test browser. An admin code reaches
 * the menu, while unknown or inactive codes stay on the login form. Requests sent with no session
 * get the login form back. The no-session test also posts an add to each catalog servlet and then
 * checks the audit table. The last test captures standard output to check what Test.main prints.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IngresoTest {

	@Test
	public void elAdministradorIngresaAlMenu() throws Exception {
		String lc_html = new AplicacionWeb().ingresar("ADMIN");
		// The HTML is passed as the assertion message so a failure shows the page that came back.
		assertTrue(lc_html, lc_html.contains("Menú"));
		assertTrue(lc_html.contains("RolServlet?fldAction=list"));
	}

	@Test
	public void unCodigoDesconocidoOInactivoSeQuedaEnElIngreso() throws Exception {
		String lc_html = new AplicacionWeb().ingresar("NOEXISTE");
		assertTrue(lc_html, lc_html.contains("no corresponde a un usuario activo"));
		// State 'I' makes a user that exists but is inactive, and it must get the same message as
		// the unknown code.
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_MODULO (CODIGO_EMPLEADO, CODIGO_ROL, ESTADO) VALUES ('INACTIVO1', 2, 'I')");
		lc_html = new AplicacionWeb().ingresar("INACTIVO1");
		assertTrue(lc_html, lc_html.contains("no corresponde a un usuario activo"));
	}

	@Test
	public void unaPantallaSinSesionMuestraElIngreso() throws Exception {
		String lc_html = new AplicacionWeb().enviar("/RolServlet", "fldAction", "list");
		// The employee code field is how these tests recognise the login form.
		assertTrue(lc_html, lc_html.contains("fldCodigoEmpleado"));
	}

	@Test
	public void sinSesionNingunaAccionCambiaLosCatalogos() throws Exception {
		AplicacionWeb.ejecutar("INSERT INTO SUCURSAL VALUES ('0961', 'SUCURSAL SIN SESION', 'S')");
		AplicacionWeb.ejecutar("INSERT INTO TEMA_AUTORIZACION (NOMBRE) VALUES ('AUTORIZACION SIN SESION')");
		AplicacionWeb.ejecutar("INSERT INTO TIPO_EVENTO (NOMBRE) VALUES ('EVENTO SIN SESION')");
		String lc_tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA_AUTORIZACION WHERE NOMBRE = 'AUTORIZACION SIN SESION'");
		String lc_tipo = AplicacionWeb.valor("SELECT CODIGO FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO SIN SESION'");
		// Each row is the servlet path followed by its field name and value pairs. The catalog
		// rows inserted above give the branch, authorization theme and event type codes that the
		// later rows refer to.
		String[][] lc_altas = { { "/RolServlet", "fldNombre", "Rol sin sesion" }, { "/TipoEventoServlet", "fldNombre", "Evento anonimo" },
				{ "/TemaAutorizacionServlet", "fldNombre", "Autorizacion anonima" }, { "/ConceptoServlet", "fldNombre", "Concepto sin sesion" },
				{ "/ImpuestoServlet", "fldNombre", "Impuesto sin sesion", "fldValor", "1", "fldPartidaContable", "2495950000", "fldContraPartidaContable", "5195950000" },
				{ "/UnidadAnalisisServlet", "fldCodigoSucursal", "0961", "fldAutorizaReferenciaCruce", "N" },
				{ "/FechaHabilitadaServlet", "fldCodigoSucursal", "0961", "fldDias", "2" },
				{ "/MontoAutorizadoGeneralServlet", "fldCodigoRol", "6", "fldCodigoTemaAutorizacion", lc_tema, "fldCodigoTipoEvento", lc_tipo, "fldMonto", "700" },
				{ "/UsuarioServlet", "fldCodigoEmpleado", "E1005", "fldCodigoSucursal", "0003", "fldCodigoRol", "2" } };
		for (int i = 0; i < lc_altas.length; i++) {
			// The new array is the row length plus three, because the path is dropped and four
			// entries are added. For the Rol row, three entries give six slots: fldAction, add,
			// fldNombre, the name, fldEstado and A.
			String[] lc_campos = new String[lc_altas[i].length + 3];
			lc_campos[0] = "fldAction";
			lc_campos[1] = "add";
			System.arraycopy(lc_altas[i], 1, lc_campos, 2, lc_altas[i].length - 1);
			lc_campos[lc_campos.length - 2] = "fldEstado";
			lc_campos[lc_campos.length - 1] = "A";
			String lc_html = new AplicacionWeb().enviar(lc_altas[i][0], lc_campos);
			// The path is prefixed to the message so a failure names the servlet that did not fall
			// back to the login form.
			assertTrue(lc_altas[i][0] + lc_html, lc_html.contains("fldCodigoEmpleado"));
		}
		// Besides getting the login page back, none of the nine posts may leave an audit row with
		// user code 0.
		assertEquals("0", AplicacionWeb.valor("SELECT COUNT(*) FROM AUDITORIA WHERE CODIGO_USUARIO = 0"));
	}

	@Test
	public void elMainDeTestImprimeArchivoYServlet() throws Exception {
		PrintStream lo_salida = System.out;
		ByteArrayOutputStream lo_texto = new ByteArrayOutputStream();
		// Output goes to an in-memory buffer and is restored in finally, so later tests print
		// normally even if main throws.
		System.setOut(new PrintStream(lo_texto));
		try {
			com.torleren.bbva.notascontables.servlet.Test.main(new String[0]);
		} finally {
			System.setOut(lo_salida);
		}
		// Carriage returns are removed so the expected text matches whether println ends lines
		// with \r\n or \n.
		assertEquals("text.doc\nRol\n", lo_texto.toString().replace("\r", ""));
	}
}
