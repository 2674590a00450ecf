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
		assertTrue(lc_html, lc_html.contains("Menú"));
		assertTrue(lc_html.contains("RolServlet?fldAction=list"));
	}

	@Test
	public void unCodigoDesconocidoOInactivoSeQuedaEnElIngreso() throws Exception {
		String lc_html = new AplicacionWeb().ingresar("NOEXISTE");
		assertTrue(lc_html, lc_html.contains("no corresponde a un usuario activo"));
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_MODULO (CODIGO_EMPLEADO, CODIGO_ROL, ESTADO) VALUES ('INACTIVO1', 2, 'I')");
		lc_html = new AplicacionWeb().ingresar("INACTIVO1");
		assertTrue(lc_html, lc_html.contains("no corresponde a un usuario activo"));
	}

	@Test
	public void unaPantallaSinSesionMuestraElIngreso() throws Exception {
		String lc_html = new AplicacionWeb().enviar("/RolServlet", "fldAction", "list");
		assertTrue(lc_html, lc_html.contains("fldCodigoEmpleado"));
	}

	@Test
	public void elMainDeTestImprimeArchivoYServlet() throws Exception {
		PrintStream lo_salida = System.out;
		ByteArrayOutputStream lo_texto = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lo_texto));
		try {
			com.torleren.bbva.notascontables.servlet.Test.main(new String[0]);
		} finally {
			System.setOut(lo_salida);
		}
		assertEquals("text.doc\nRol\n", lo_texto.toString().replace("\r", ""));
	}
}
