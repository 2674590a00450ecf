/*
 * Checks that creating and then editing a causal through its screen each leave an audit row. The
 * audit screen must list, filter and detail these rows. The audit codes are read back with SQL, so
 * the HTML can be matched against them.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuditoriaTest {

	@Test
	public void laAuditoriaListaBuscaYMuestraLoQueEscribieronLasPantallas() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		lo_web.enviar("/CausalDevolucionServlet", "fldAction", "add", "fldNombre", "Causal auditada", "fldEstado", "A");
		String lc_causal = AplicacionWeb.valor("SELECT CODIGO FROM CAUSAL_DEVOLUCION WHERE NOMBRE = 'CAUSAL AUDITADA'");
		lo_web.enviar("/CausalDevolucionServlet", "fldAction", "update", "fldCodigo", lc_causal, "fldNombre", "Causal auditada y editada", "fldEstado", "A");
		// MAX picks the newest rows, because other tests share the same audit table.
		String lc_alta = AplicacionWeb.valor("SELECT MAX(CODIGO) FROM AUDITORIA WHERE TABLA = 'CAUSAL_DEVOLUCION' AND OPERACION = 'INSERTAR'");
		String lc_edicion = AplicacionWeb.valor("SELECT MAX(CODIGO) FROM AUDITORIA WHERE TABLA = 'CAUSAL_DEVOLUCION' AND OPERACION = 'ACTUALIZAR'");

		String lc_html = lo_web.enviar("/AuditoriaServlet");
		assertTrue(lc_html, lc_html.contains("<tr><td>" + lc_edicion + "</td>") && lc_html.contains("<td>ADMIN</td><td>CAUSAL_DEVOLUCION</td><td>ACTUALIZAR</td>"));
		assertTrue(lc_html.contains("<tr><td>" + lc_alta + "</td>"));

		// Lowercase keywords, separated by a space, should match only the update row, not the
		// insert.
		lc_html = lo_web.enviar("/AuditoriaServlet", "fldAction", "search", "fldPalabraClave", "causal_devolucion actualizar");
		assertTrue(lc_html, lc_html.contains("<tr><td>" + lc_edicion + "</td>"));
		assertFalse(lc_html.contains("<tr><td>" + lc_alta + "</td>"));

		lc_html = lo_web.enviar("/AuditoriaServlet", "fldAction", "detail", "fldCodigoAuditoria", lc_edicion);
		assertTrue(lc_html, lc_html.contains("Tabla: CAUSAL_DEVOLUCION") && lc_html.contains("Usuario: ADMIN"));
		// The detail row shows the field name with its value before and after the edit, both in
		// uppercase as stored.
		assertTrue(lc_html.contains("<tr><td>Nombre</td><td>CAUSAL AUDITADA</td><td>CAUSAL AUDITADA Y EDITADA</td></tr>"));

		// After the search, "list" still leaves out the insert row, so the search filter stays
		// active in the session.
		lc_html = lo_web.enviar("/AuditoriaServlet", "fldAction", "list");
		assertTrue(lc_html.contains("<tr><td>" + lc_edicion + "</td>") && !lc_html.contains("<tr><td>" + lc_alta + "</td>"));
	}
}
