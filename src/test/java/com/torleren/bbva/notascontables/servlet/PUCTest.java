/*
 * Exercises the servlets that edit the authorised cost centres of accounts in PUC, using three
 * accounts inserted once for the class. Each test opens its own admin session and moves through
 * search, formExist and update actions. It then checks both the returned HTML and the stored
 * columns, read through puc. The destination screen writes the destination columns, while the
 * operating and PYG screens read and write the origin columns. A multiple selection is accepted
 * only when the accounts share one configuration.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PUCTest {

	/**
	 * Column order for the multi-row insert below, where each row's values follow it.
	 */
	private static final String CAMPOS = "(NUMERO_CUENTA, DESCRIPCION, INDICADOR_CENTRO_ORIGEN, TIPO_CENTRO_ORIGEN_AUTORIZADO, CENTROS_ORIGEN_AUTORIZADOS, "
			+ "INDICADOR_CENTRO_DESTINO, TIPO_CENTRO_DESTINO_AUTORIZADO, CENTROS_DESTINO_AUTORIZADOS)";

	@BeforeClass
	public static void cuentas() throws Exception {
		new AplicacionWeb().ingresar("ADMIN");
		// The first two accounts share origin S/S/0001 and destination S/S/0002, so they can be
		// edited together. The third has N/A, an empty origin list and destination 0900.
		AplicacionWeb.ejecutar("INSERT INTO PUC " + CAMPOS + " VALUES ('5199410001', 'CUENTA UNO PRUEBA PUC', 'S', 'S', '0001', 'S', 'S', '0002'), "
				+ "('5199410002', 'CUENTA DOS PRUEBA PUC', 'S', 'S', '0001', 'S', 'S', '0002'), "
				+ "('5199410003', 'CUENTA TRES PRUEBA PUC', 'N', 'A', '', 'N', 'A', '0900')");
	}

	/**
	 * Each caller gets a fresh browser with its own admin session, so the search and selection
	 * state of one test does not reach another.
	 */
	private static AplicacionWeb admin() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		return lo_web;
	}

	/**
	 * The column argument is pasted into the SQL as is, so an expression that concatenates several
	 * columns also works.
	 */
	private static String puc(String columna, String cuenta) throws Exception {
		return AplicacionWeb.valor("SELECT " + columna + " FROM PUC WHERE NUMERO_CUENTA = '" + cuenta + "'");
	}

	@Test
	public void losCentrosDestinoDeVariasCuentasSeEditanJuntos() throws Exception {
		AplicacionWeb lo_web = admin();
		lo_web.enviar("/CentroDestinoServlet");
		String lc_html = lo_web.enviar("/CentroDestinoServlet", "fldAction", "search", "fldPalabraClave", "prueba puc");
		assertTrue(lc_html, lc_html.contains("<td>5199410001</td><td>CUENTA UNO PRUEBA PUC</td><td>S</td><td>S</td><td>0002</td>")
				&& lc_html.contains("5199410003"));
		// Both accounts are selected by repeating the same field name.
		lc_html = lo_web.enviar("/CentroDestinoServlet", "fldAction", "formExist", "fldCuentaSeleccionada", "5199410001", "fldCuentaSeleccionada", "5199410002");
		// The form shows the shared destination value 0002 and not the origin value 0001.
		assertTrue(lc_html, lc_html.contains("name=\"fldCuenta\" value=\"5199410002\"") && lc_html.contains("value=\"0002\" selected")
				&& !lc_html.contains("value=\"0001\" selected") && lc_html.contains("value=\"S\" checked>Sucursales"));
		// Repeated fldTipoCentro and fldCentrosDestino values are joined in order: S and A become
		// SA, and 0001 and 0900 become 00010900.
		lc_html = lo_web.enviar("/CentroDestinoServlet", "fldAction", "update", "fldCuenta", "5199410001", "fldCuenta", "5199410002", "fldIndicador", "S",
				"fldTipoCentro", "S", "fldTipoCentro", "A", "fldCentrosDestino", "0001", "fldCentrosDestino", "0900");
		assertTrue(lc_html, lc_html.contains("<td>5199410002</td><td>CUENTA DOS PRUEBA PUC</td><td>S</td><td>SA</td><td>00010900</td>"));
		assertEquals("00010900", puc("CENTROS_DESTINO_AUTORIZADOS", "5199410001"));
		// The origin list of the same account stays 0001, so this screen changes only the
		// destination columns.
		assertEquals("0001", puc("CENTROS_ORIGEN_AUTORIZADOS", "5199410001"));
	}

	@Test
	public void losCentrosOperantesYPYGSeGuardanEnElOrigenDeLaCuenta() throws Exception {
		AplicacionWeb lo_web = admin();
		lo_web.enviar("/CentroOperanteServlet", "fldAction", "search", "fldPalabraClave", "tres prueba puc");
		String lc_html = lo_web.enviar("/CentroOperanteServlet", "fldAction", "formExist", "fldCuentaSeleccionada", "5199410003");
		// Account three was inserted with origin type A, so the Areas option comes checked.
		assertTrue(lc_html, lc_html.contains("name=\"fldCuenta\" value=\"5199410003\"") && lc_html.contains("value=\"A\" checked>Áreas"));
		lc_html = lo_web.enviar("/CentroOperanteServlet", "fldAction", "update", "fldCuenta", "5199410003", "fldIndicador", "S", "fldTipoCentro", "S",
				"fldCentrosOperantes", "0003");
		assertTrue(lc_html, lc_html.contains("<td>5199410003</td><td>CUENTA TRES PRUEBA PUC</td><td>S</td><td>S</td><td>0003</td>"));
		// Destination 0900 is left as inserted, so the operating screen did not touch it.
		assertEquals("0900", puc("CENTROS_DESTINO_AUTORIZADOS", "5199410003"));

		lc_html = lo_web.enviar("/CentroPYGServlet", "fldAction", "search", "fldPalabraClave", "tres prueba puc");
		// The PYG screen lists the origin values that the operating screen just saved.
		assertTrue(lc_html, lc_html.contains("<td>5199410003</td><td>CUENTA TRES PRUEBA PUC</td><td>S</td><td>S</td><td>0003</td>"));
		lc_html = lo_web.enviar("/CentroPYGServlet", "fldAction", "formExist", "fldCuentaSeleccionada", "5199410003");
		assertTrue(lc_html, lc_html.contains("value=\"0003\" selected") && lc_html.contains("value=\"S\" selected>Solo"));
		lo_web.enviar("/CentroPYGServlet", "fldAction", "update", "fldCuenta", "5199410003", "fldIndicador", "N", "fldTipoCentro", "A",
				"fldCentrosPYG", "0900", "fldCentrosPYG", "0901");
		// The two PYG centres are joined into 09000901 and stored in the origin columns with
		// indicator N and type A.
		assertEquals("N A 09000901", puc("INDICADOR_CENTRO_ORIGEN || ' ' || TIPO_CENTRO_ORIGEN_AUTORIZADO || ' ' || CENTROS_ORIGEN_AUTORIZADOS", "5199410003"));
	}

	@Test
	public void cuentasDeDistintaConfiguracionNoSeEditanJuntas() throws Exception {
		AplicacionWeb lo_web = admin();
		lo_web.enviar("/CentroDestinoServlet", "fldAction", "search", "fldPalabraClave", "prueba puc");
		// 1105050000 is not one of the three inserted rows, and pairing it with account three
		// makes the mixed selection.
		String lc_html = lo_web.enviar("/CentroDestinoServlet", "fldAction", "formExist", "fldCuentaSeleccionada", "1105050000", "fldCuentaSeleccionada", "5199410003");
		assertTrue(lc_html, lc_html.contains("Las cuentas que seleccione deben tener la misma configuración") && lc_html.contains("CUENTA TRES PRUEBA PUC"));
		lc_html = lo_web.enviar("/CentroOperanteServlet", "fldAction", "formExist", "fldCuentaSeleccionada", "1105050000", "fldCuentaSeleccionada", "5199410003");
		assertTrue(lc_html, lc_html.contains("Las cuentas que seleccione deben tener la misma configuración"));
		// No edit form is built for the mixed selection.
		assertFalse(lc_html.contains("name=\"fldCuenta\""));
	}

	@Test
	public void laVentanaDeBusquedaDeCuentasLlenaElCampoQueLaAbrio() throws Exception {
		// fldDestino names the field in the opener window that receives the chosen account number.
		String lc_html = admin().enviar("/BuscarCuentaServlet", "fldDestino", "fldPartidaContable", "fldPalabraClave", "uno prueba puc");
		assertTrue(lc_html, lc_html.contains("window.opener.document.getElementsByName('fldPartidaContable')[0].value = '5199410001'; window.close();"));
		// The keyword matches only the first test account.
		assertFalse(lc_html.contains("5199410002"));
	}
}
