/*
 * Drives the role screen end to end: an ADMIN session posts form actions to the role servlet
 * through AplicacionWeb, and checks both the returned HTML and database values read with
 * AplicacionWeb.valor. The first test takes one role through add, search, edit, two state toggles
 * and delete, in that order. The second test covers the duplicate-name and refused-delete
 * messages.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RolTest {

	@Test
	public void losRolesSeAgreganBuscanEditanCambianDeEstadoYEliminan() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		assertTrue(lo_web.enviar("/RolServlet", "fldAction", "formNew").contains("value=\"add\""));
		lo_web.enviar("/RolServlet", "fldAction", "add", "fldNombre", "auditor interno", "fldEstado", "A");
		String lc_html = lo_web.enviar("/RolServlet", "fldAction", "add", "fldNombre", "Analista", "fldEstado", "A");
		// Names are sent in mixed case but checked in upper case, and the page returned by the
		// second add must list both roles.
		assertTrue(lc_html, lc_html.contains("AUDITOR INTERNO") && lc_html.contains("ANALISTA"));
		// The new role's generated code is read back from ROL so every later action targets this
		// row.
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM ROL WHERE NOMBRE = 'AUDITOR INTERNO'");

		lc_html = lo_web.enviar("/RolServlet", "fldAction", "search", "fldPalabraClave", "auditor");
		assertTrue(lc_html.contains("AUDITOR INTERNO"));
		// Searching "auditor" must match part of the name and leave out ANALISTA.
		assertFalse(lc_html.contains("ANALISTA"));

		lc_html = lo_web.enviar("/RolServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("value=\"AUDITOR INTERNO\"") && lc_html.contains("value=\"update\""));
		lo_web.enviar("/RolServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", "Auditor", "fldEstado", "A");
		assertEquals("AUDITOR", AplicacionWeb.valor("SELECT NOMBRE FROM ROL WHERE CODIGO = " + lc_codigo));

		lo_web.enviar("/RolServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM ROL WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/RolServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("A", AplicacionWeb.valor("SELECT ESTADO FROM ROL WHERE CODIGO = " + lc_codigo));
		assertEquals("CAMBIAR ESTADO", AplicacionWeb.valor("SELECT OPERACION FROM AUDITORIA WHERE TABLA = 'ROL' ORDER BY CODIGO DESC"));
		// If each toggle writes one Estado detail, OFFSET 1 ROW skips the newest (back to A) and
		// reads the first toggle's I.
		assertEquals("I", AplicacionWeb.valor("SELECT D.VALOR_NUEVO FROM DETALLE_AUDITORIA D JOIN AUDITORIA A ON A.CODIGO = D.CODIGO_AUDITORIA WHERE A.TABLA = 'ROL' AND D.CAMPO = 'Estado' ORDER BY D.CODIGO DESC OFFSET 1 ROW"));

		lc_html = lo_web.enviar("/RolServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains(">AUDITOR<"));
		// A null from valor means no row matched, so the role is gone.
		assertEquals(null, AplicacionWeb.valor("SELECT NOMBRE FROM ROL WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losErroresDeRolSeMuestranConSuMensaje() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		String lc_html = lo_web.enviar("/RolServlet", "fldAction", "add", "fldNombre", "administrador", "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("Ya existe un rol con ese nombre"));
		// After the rejection the form is shown again with the entered name in upper case.
		assertTrue(lc_html.contains("value=\"ADMINISTRADOR\""));
		// Code 1 holds ADMINISTRADOR, as the check below confirms, and its delete must be refused.
		lc_html = lo_web.enviar("/RolServlet", "fldAction", "delete", "fldCodigo", "1");
		assertTrue(lc_html, lc_html.contains("no se puede eliminar"));
		assertEquals("ADMINISTRADOR", AplicacionWeb.valor("SELECT NOMBRE FROM ROL WHERE CODIGO = 1"));
	}
}
