/*
 * Drives the catalog maintenance servlets end to end through one admin session that all tests
 * share. Each step posts form fields with an fldAction value such as formNew, add, search,
 * formExist, update, changeState or delete. It then checks both the HTML that comes back and the
 * database rows read back with SQL. Class setup upserts three branches and six PUC accounts that
 * the tests refer to by code. Each test uses its own names, branch codes and account numbers
 * rather than rows made by another test.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tipos de evento, causales de devolucion, temas de autorizacion, unidades de
 * analisis, impuestos, montos maximos, centros especiales, cuentas COD y
 * fechas habilitadas.
 */
public class CatalogosParametrosTest {

	/**
	 * Holds the logged-in session that every test in the class posts through; it is created once
	 * in ingresar() and never replaced.
	 */
	private static AplicacionWeb web;

	@BeforeClass
	public static void ingresar() throws Exception {
		web = new AplicacionWeb();
		// The login must happen before any enviar call, because every later request relies on this
		// session being signed in as ADMIN.
		web.ingresar("ADMIN");
		// MERGE ... KEY (CODIGO) inserts or overwrites by branch code, so this setup can run again
		// against a database that already holds these branches. C301, C302 and C303 feed the
		// branch dropdowns of the unidad, centro and fecha tests.
		AplicacionWeb.ejecutar("MERGE INTO SUCURSAL KEY (CODIGO) VALUES ('C301', 'SUCURSAL CATALOGO UNO', 'S'), "
				+ "('C302', 'SUCURSAL CATALOGO DOS', 'S'), ('C303', 'SUCURSAL CATALOGO TRES', 'S')");
		// The TIPO_MONEDA column decides what the COD screen accepts. The tests expect 1105990303,
		// stored with '0', to be rejected with "debe ser Divisa o Multidivisa". Accounts stored
		// with '1' or '2' are accepted.
		AplicacionWeb.ejecutar("MERGE INTO PUC (NUMERO_CUENTA, DESCRIPCION, TIPO_MONEDA) KEY (NUMERO_CUENTA) VALUES "
				+ "('1115990301', 'BANCOS CATALOGO DIVISA', '1'), ('2110990302', 'DEPOSITOS CATALOGO MULTIDIVISA', '2'), "
				+ "('1105990303', 'CAJA CATALOGO LOCAL', '0'), ('2110990304', 'DEPOSITOS CATALOGO EN USO', '2'), "
				+ "('1115990305', 'BANCOS CATALOGO EDITADO', '1'), ('1115990306', 'BANCOS CATALOGO REPETIDA', '1')");
	}

	/**
	 * Returns the single value of a query as text. The tests expect null when no row matches,
	 * which is how they confirm a delete.
	 */
	private static String valor(String sql) throws Exception {
		return AplicacionWeb.valor(sql);
	}

	/**
	 * Alta de dos filas, lista, busqueda, edicion, cambio de estado y baja de
	 * un catalogo de nombre y estado; el primer nombre termina en "uno".
	 */
	private void recorrerCatalogoDeNombres(String servlet, String tabla,
			String nombre1, String nombre2) throws Exception {
		// Runs the full life cycle of a name-and-state catalog. The empty form must carry action
		// "add" before anything is posted.
		assertTrue(web.enviar(servlet, "fldAction", "formNew").contains("value=\"add\""));
		web.enviar(servlet, "fldAction", "add", "fldNombre", nombre1, "fldEstado", "A");
		String lc_html = web.enviar(servlet, "fldAction", "add", "fldNombre", nombre2, "fldEstado", "A");
		// Names are stored and listed upper-cased, so the check compares against toUpperCase().
		// The page returned by the second add is the list, and it must show both rows.
		assertTrue(lc_html, lc_html.contains(nombre1.toUpperCase()) && lc_html.contains(nombre2.toUpperCase()));
		// The code found here is pasted unquoted into later SQL, so it is expected to be numeric.
		// If the add failed, it would be null and the later queries would not match.
		String lc_codigo = valor("SELECT CODIGO FROM " + tabla + " WHERE NOMBRE = '" + nombre1.toUpperCase() + "'");

		// A lower-case "uno" finds the row stored as "... UNO", so the search matches a substring
		// without regard to case. The "dos" row must be left out.
		lc_html = web.enviar(servlet, "fldAction", "search", "fldPalabraClave", "uno");
		assertTrue(lc_html.contains(nombre1.toUpperCase()));
		assertFalse(lc_html.contains(nombre2.toUpperCase()));

		lc_html = web.enviar(servlet, "fldAction", "formExist", "fldCodigo", lc_codigo);
		// The edit form must be prefilled with the stored upper-cased name and switch its action
		// to update.
		assertTrue(lc_html, lc_html.contains("value=\"" + nombre1.toUpperCase() + "\"") && lc_html.contains("value=\"update\""));
		web.enviar(servlet, "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", nombre1 + " editado", "fldEstado", "A");
		// Worked example: "Evento catalogo uno" plus " editado" is saved as "EVENTO CATALOGO UNO
		// EDITADO".
		assertEquals(nombre1.toUpperCase() + " EDITADO", valor("SELECT NOMBRE FROM " + tabla + " WHERE CODIGO = " + lc_codigo));

		// changeState toggles the row from the "A" it was created with to "I".
		web.enviar(servlet, "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", valor("SELECT ESTADO FROM " + tabla + " WHERE CODIGO = " + lc_codigo));

		// After a delete the servlet returns the list: the deleted row is gone and the second row
		// is still there.
		lc_html = web.enviar(servlet, "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains(nombre1.toUpperCase()));
		assertTrue(lc_html.contains(nombre2.toUpperCase()));
	}

	@Test
	public void losTiposDeEventoSeMantienen() throws Exception {
		this.recorrerCatalogoDeNombres("/TipoEventoServlet", "TIPO_EVENTO", "Evento catalogo uno", "Evento catalogo dos");
	}

	@Test
	public void lasCausalesDeDevolucionSeMantienen() throws Exception {
		this.recorrerCatalogoDeNombres("/CausalDevolucionServlet", "CAUSAL_DEVOLUCION", "Causal catalogo uno", "Causal catalogo dos");
	}

	@Test
	public void losTemasDeAutorizacionSeMantienen() throws Exception {
		this.recorrerCatalogoDeNombres("/TemaAutorizacionServlet", "TEMA_AUTORIZACION", "Autorizacion catalogo uno", "Autorizacion catalogo dos");
	}

	@Test
	public void lasUnidadesDeAnalisisSeMantienenPorSucursal() throws Exception {
		// Branch options are labelled with the code, a space and the branch name. This needs the
		// branches merged during class setup.
		String lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "formNew");
		assertTrue(lc_html, lc_html.contains("<option value=\"C301\" >C301 SUCURSAL CATALOGO UNO</option>"));
		web.enviar("/UnidadAnalisisServlet", "fldAction", "add", "fldCodigoSucursal", "C301", "fldAutorizaReferenciaCruce", "S", "fldEstado", "A");
		lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "add", "fldCodigoSucursal", "C302", "fldAutorizaReferenciaCruce", "N", "fldEstado", "A");
		// The list shows the AutorizaReferenciaCruce flag in the column right after the branch
		// label: "S" for C301.
		assertTrue(lc_html, lc_html.contains("<h2>Unidades de análisis</h2>") && lc_html.contains("C301 SUCURSAL CATALOGO UNO</td><td>S</td>") && lc_html.contains("C302 SUCURSAL CATALOGO DOS"));
		// A unit is identified by its branch, so its code is looked up by CODIGO_SUCURSAL.
		String lc_codigo = valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = 'C301'");

		// The keyword "catalogo uno" matches the branch name, not the unit code, so search reaches
		// into the joined branch description.
		lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "search", "fldPalabraClave", "catalogo uno");
		assertTrue(lc_html.contains("C301") && !lc_html.contains("C302"));

		lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		// The edit form marks both the stored branch and the stored flag as selected.
		assertTrue(lc_html, lc_html.contains("<option value=\"C301\" selected>") && lc_html.contains("<option value=\"S\" selected>"));
		web.enviar("/UnidadAnalisisServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoSucursal", "C303", "fldAutorizaReferenciaCruce", "N", "fldEstado", "A");
		// Both columns are read in one value. After the update, C303 joined with N gives "C303N".
		assertEquals("C303N", valor("SELECT CODIGO_SUCURSAL || AUTORIZA_REFERENCIA_CRUCE FROM UNIDAD_ANALISIS WHERE CODIGO = " + lc_codigo));

		web.enviar("/UnidadAnalisisServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", valor("SELECT ESTADO FROM UNIDAD_ANALISIS WHERE CODIGO = " + lc_codigo));

		lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("C303 SUCURSAL"));
		// The delete removes the row outright rather than marking it inactive.
		assertEquals(null, valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losImpuestosSeMantienen() throws Exception {
		// Each tax carries a value plus a partida and contrapartida account. The second tax's name
		// does not start with "Impuesto", so the later search can tell the two apart.
		web.enviar("/ImpuestoServlet", "fldAction", "add", "fldNombre", "Impuesto catalogo uno", "fldValor", "19",
				"fldPartidaContable", "2495950000", "fldContraPartidaContable", "5195950000", "fldEstado", "A");
		String lc_html = web.enviar("/ImpuestoServlet", "fldAction", "add", "fldNombre", "Gravamen catalogo dos", "fldValor", "0.4",
				"fldPartidaContable", "2445050000", "fldContraPartidaContable", "5195950000", "fldEstado", "A");
		// The value posted as "19" is listed as "19.0", which matches the decimal form of a stored
		// number.
		assertTrue(lc_html, lc_html.contains("<td>IMPUESTO CATALOGO UNO</td><td>19.0</td><td>2495950000</td><td>5195950000</td>"));
		assertTrue(lc_html.contains("GRAVAMEN CATALOGO DOS"));
		String lc_codigo = valor("SELECT CODIGO FROM IMPUESTO WHERE NOMBRE = 'IMPUESTO CATALOGO UNO'");

		// "impuesto catalogo" matches only the first name; GRAVAMEN must be filtered out.
		lc_html = web.enviar("/ImpuestoServlet", "fldAction", "search", "fldPalabraClave", "impuesto catalogo");
		assertTrue(lc_html.contains("IMPUESTO CATALOGO UNO") && !lc_html.contains("GRAVAMEN"));

		lc_html = web.enviar("/ImpuestoServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("name=\"fldValor\" value=\"19.0\"") && lc_html.contains("value=\"update\""));
		web.enviar("/ImpuestoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", "Impuesto catalogo uno", "fldValor", "16",
				"fldPartidaContable", "2495950000", "fldContraPartidaContable", "4150050000", "fldEstado", "A");
		// After the update, VALOR and CONTRA_PARTIDA_CONTABLE read back as "16.0 4150050000".
		assertEquals("16.0 4150050000", valor("SELECT VALOR || ' ' || CONTRA_PARTIDA_CONTABLE FROM IMPUESTO WHERE CODIGO = " + lc_codigo));
		// A value such as "16%" is not a valid number, so the update is refused with a message,
		// and the stored 16.0 must stay as it was.
		lc_html = web.enviar("/ImpuestoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", "Impuesto catalogo uno", "fldValor", "16%",
				"fldPartidaContable", "2495950000", "fldContraPartidaContable", "4150050000", "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("El valor del impuesto no es un número válido"));
		assertEquals("16.0", valor("SELECT VALOR FROM IMPUESTO WHERE CODIGO = " + lc_codigo));

		web.enviar("/ImpuestoServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", valor("SELECT ESTADO FROM IMPUESTO WHERE CODIGO = " + lc_codigo));

		lc_html = web.enviar("/ImpuestoServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("IMPUESTO CATALOGO UNO"));
		assertEquals(null, valor("SELECT CODIGO FROM IMPUESTO WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losMontosMaximosSeMantienenYSeBuscan() throws Exception {
		// The divisa is sent lower case as "xc1" and is stored as "XC1", which is what the lookup
		// below relies on.
		web.enviar("/MontoMaximoServlet", "fldAction", "add", "fldNombre", "Monto catalogo uno", "fldDivisa", "xc1",
				"fldMontoMaximo", "50000000", "fldMontoMaximoAlerta", "40000000.5", "fldEstado", "A");
		String lc_html = web.enviar("/MontoMaximoServlet", "fldAction", "add", "fldNombre", "Monto catalogo dos", "fldDivisa", "XC2",
				"fldMontoMaximo", "2000", "fldMontoMaximoAlerta", "1500", "fldEstado", "A");
		// List amounts use dots for thousands and a comma with two decimals. 50000000 shows as
		// "50.000.000,00" and 40000000.5 as "40.000.000,50".
		assertTrue(lc_html, lc_html.contains("<td>MONTO CATALOGO UNO</td><td>XC1</td><td>50.000.000,00</td><td>40.000.000,50</td>"));
		assertTrue(lc_html.contains("MONTO CATALOGO DOS"));
		String lc_codigo = valor("SELECT CODIGO FROM MONTO_MAXIMO WHERE DIVISA = 'XC1'");

		// The search matches the divisa code as well as the name.
		lc_html = web.enviar("/MontoMaximoServlet", "fldAction", "search", "fldPalabraClave", "xc1");
		assertTrue(lc_html, lc_html.contains("MONTO CATALOGO UNO") && !lc_html.contains("MONTO CATALOGO DOS"));

		lc_html = web.enviar("/MontoMaximoServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		// The edit form shows the amounts unformatted, "50000000" and "40000000.5", unlike the
		// list.
		assertTrue(lc_html, lc_html.contains("name=\"fldMontoMaximo\" value=\"50000000\"") && lc_html.contains("name=\"fldMontoMaximoAlerta\" value=\"40000000.5\""));
		web.enviar("/MontoMaximoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", "Monto catalogo uno", "fldDivisa", "XC1",
				"fldMontoMaximo", "60000000", "fldMontoMaximoAlerta", "45000000", "fldEstado", "A");
		// The stored amount reads back as the double text "6.0E7" for 60000000.
		assertEquals("6.0E7", valor("SELECT MONTO_MAXIMO FROM MONTO_MAXIMO WHERE CODIGO = " + lc_codigo));

		web.enviar("/MontoMaximoServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", valor("SELECT ESTADO FROM MONTO_MAXIMO WHERE CODIGO = " + lc_codigo));

		lc_html = web.enviar("/MontoMaximoServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("MONTO CATALOGO UNO"));
		assertEquals(null, valor("SELECT CODIGO FROM MONTO_MAXIMO WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losCentrosEspecialesSeMantienen() throws Exception {
		web.enviar("/CentroEspecialServlet", "fldAction", "add", "fldCodigoSucursal", "C301", "fldEstado", "A");
		String lc_html = web.enviar("/CentroEspecialServlet", "fldAction", "add", "fldCodigoSucursal", "C302", "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("C301 SUCURSAL CATALOGO UNO") && lc_html.contains("C302 SUCURSAL CATALOGO DOS"));
		String lc_codigo = valor("SELECT CODIGO FROM CENTRO_ESPECIAL WHERE CODIGO_SUCURSAL = 'C301'");

		// A lower-case "c301" finds branch code C301, so this search matches codes without regard
		// to case.
		lc_html = web.enviar("/CentroEspecialServlet", "fldAction", "search", "fldPalabraClave", "c301");
		assertTrue(lc_html.contains("C301") && !lc_html.contains("C302"));

		lc_html = web.enviar("/CentroEspecialServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		// The edit form preselects the stored branch in the dropdown.
		assertTrue(lc_html, lc_html.contains("<option value=\"C301\" selected>"));
		web.enviar("/CentroEspecialServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoSucursal", "C303", "fldEstado", "A");
		assertEquals("C303", valor("SELECT CODIGO_SUCURSAL FROM CENTRO_ESPECIAL WHERE CODIGO = " + lc_codigo));

		web.enviar("/CentroEspecialServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", valor("SELECT ESTADO FROM CENTRO_ESPECIAL WHERE CODIGO = " + lc_codigo));

		lc_html = web.enviar("/CentroEspecialServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("C303"));
		assertEquals(null, valor("SELECT CODIGO FROM CENTRO_ESPECIAL WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void lasCuentasCODSeMantienen() throws Exception {
		// COD accounts have only the account field, with no name or state, so this life cycle has
		// no changeState step.
		web.enviar("/CuentaCODServlet", "fldAction", "add", "fldCuentaContable", "1115990301");
		String lc_html = web.enviar("/CuentaCODServlet", "fldAction", "add", "fldCuentaContable", "2110990302");
		assertTrue(lc_html, lc_html.contains("<td>1115990301</td>") && lc_html.contains("<td>2110990302</td>"));
		String lc_codigo = valor("SELECT CODIGO FROM CUENTA_COD WHERE CUENTA_CONTABLE = '1115990301'");

		// A partial number works as a prefix: "1115990" matches 1115990301 but not 2110990302.
		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "search", "fldPalabraClave", "1115990");
		assertTrue(lc_html.contains("1115990301") && !lc_html.contains("2110990302"));

		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("value=\"1115990301\"") && lc_html.contains("value=\"update\""));
		// 1115990305 was seeded with TIPO_MONEDA '1', so the update is accepted.
		web.enviar("/CuentaCODServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCuentaContable", "1115990305");
		assertEquals("1115990305", valor("SELECT CUENTA_CONTABLE FROM CUENTA_COD WHERE CODIGO = " + lc_codigo));
		// 1105990303 was seeded with TIPO_MONEDA '0', so this update is rejected, and the account
		// set by the previous update must stay.
		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCuentaContable", "1105990303");
		assertTrue(lc_html, lc_html.contains("La cuenta contable debe ser Divisa o Multidivisa"));
		assertEquals("1115990305", valor("SELECT CUENTA_CONTABLE FROM CUENTA_COD WHERE CODIGO = " + lc_codigo));

		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("1115990305"));
		assertEquals(null, valor("SELECT CODIGO FROM CUENTA_COD WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void lasFechasHabilitadasSeMantienenUnaATodasOLasMarcadas() throws Exception {
		// Three branches get 2, 3 and 4 enabled days, so the bulk updates below have values that
		// differ from one another.
		web.enviar("/FechaHabilitadaServlet", "fldAction", "add", "fldCodigoSucursal", "C301", "fldDias", "2");
		web.enviar("/FechaHabilitadaServlet", "fldAction", "add", "fldCodigoSucursal", "C302", "fldDias", "3");
		String lc_html = web.enviar("/FechaHabilitadaServlet", "fldAction", "add", "fldCodigoSucursal", "C303", "fldDias", "4");
		assertTrue(lc_html, lc_html.contains("C301 SUCURSAL CATALOGO UNO</td><td>2</td>") && lc_html.contains("C303 SUCURSAL CATALOGO TRES</td><td>4</td>"));
		// Each listed row has an fldSucursalSeleccionada checkbox whose value is the branch code.
		// The updateAll step below posts these checkboxes.
		assertTrue(lc_html.contains("name=\"fldSucursalSeleccionada\" value=\"C302\""));
		String lc_codigo = valor("SELECT CODIGO FROM FECHA_HABILITADA WHERE CODIGO_SUCURSAL = 'C302'");

		lc_html = web.enviar("/FechaHabilitadaServlet", "fldAction", "search", "fldPalabraClave", "catalogo dos");
		assertTrue(lc_html.contains("C302 SUCURSAL") && !lc_html.contains("C301 SUCURSAL"));

		lc_html = web.enviar("/FechaHabilitadaServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("<option value=\"C302\" selected>") && lc_html.contains("value=\"3\""));
		// A single-row update changes C302 from 3 to 5 days.
		web.enviar("/FechaHabilitadaServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoSucursal", "C302", "fldDias", "5");
		assertEquals("5", valor("SELECT DIAS FROM FECHA_HABILITADA WHERE CODIGO = " + lc_codigo));

		// With target S, only the branches posted in fldSucursalSeleccionada change, here C301 and
		// C303. The parameter is repeated once for each checked branch.
		web.enviar("/FechaHabilitadaServlet", "fldAction", "updateAll", "fldDias", "7", "fldTarget", "S",
				"fldSucursalSeleccionada", "C301", "fldSucursalSeleccionada", "C303");
		// Worked result: C301 goes from 2 to 7, C303 from 4 to 7, and C302 keeps the 5 from the
		// single update. The aggregate therefore reads "C301 7, C302 5, C303 7".
		assertEquals("C301 7, C302 5, C303 7", valor("SELECT LISTAGG(CODIGO_SUCURSAL || ' ' || DIAS, ', ') WITHIN GROUP (ORDER BY CODIGO_SUCURSAL) FROM FECHA_HABILITADA WHERE CODIGO_SUCURSAL IN ('C301', 'C302', 'C303')"));
		// The newest Dias audit detail holds C303's previous 4 rather than C301's 2. So the bulk
		// update audits each changed row, and C303's change is logged after C301's.
		assertEquals("4", valor("SELECT D.VALOR_ANTERIOR FROM DETALLE_AUDITORIA D JOIN AUDITORIA A ON A.CODIGO = D.CODIGO_AUDITORIA WHERE A.TABLA = 'FECHA_HABILITADA' AND D.CAMPO = 'Dias' ORDER BY D.CODIGO DESC"));
		// Target T needs no selection and sets every FECHA_HABILITADA row, not only this test's
		// rows. That is why the count below covers the whole table.
		web.enviar("/FechaHabilitadaServlet", "fldAction", "updateAll", "fldDias", "1", "fldTarget", "T");
		assertEquals("0", valor("SELECT COUNT(*) FROM FECHA_HABILITADA WHERE DIAS <> 1"));

		lc_html = web.enviar("/FechaHabilitadaServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("C302 SUCURSAL"));
		assertEquals(null, valor("SELECT CODIGO FROM FECHA_HABILITADA WHERE CODIGO = " + lc_codigo));
	}

	/**
	 * Envia el alta dos veces; la segunda muestra el mensaje.
	 */
	private void duplicado(String servlet, String mensaje, String... campos) throws Exception {
		// Puts "fldAction" and "add" in front of the caller's name-value pairs, so each call lists
		// only its own form fields.
		String[] lc_campos = new String[campos.length + 2];
		lc_campos[0] = "fldAction";
		lc_campos[1] = "add";
		System.arraycopy(campos, 0, lc_campos, 2, campos.length);
		// The first add creates the row, and the identical second add must hit the catalog's
		// uniqueness check.
		web.enviar(servlet, lc_campos);
		String lc_html = web.enviar(servlet, lc_campos);
		assertTrue(lc_html, lc_html.contains(mensaje));
		// After a rejected add the form is shown again in add mode, so the entry can be corrected
		// and sent again.
		assertTrue(lc_html.contains("value=\"add\""));
	}

	@Test
	public void losDuplicadosSeMuestranConSuMensaje() throws Exception {
		// C309 is used only by this test, as the repeated branch for the unit, centro and fecha
		// catalogs.
		AplicacionWeb.ejecutar("MERGE INTO SUCURSAL KEY (CODIGO) VALUES ('C309', 'SUCURSAL CATALOGO REPETIDA', 'S')");
		// Uniqueness differs by catalog: event types, causales, authorization topics and taxes are
		// unique by name. Units, centros and enabled dates are unique by branch, maximum amounts
		// by divisa, and COD accounts by account number.
		this.duplicado("/TipoEventoServlet", "Ya existe un tipo de evento con ese nombre.", "fldNombre", "Evento repetido", "fldEstado", "A");
		this.duplicado("/CausalDevolucionServlet", "Ya existe una causal de devolución con ese nombre.", "fldNombre", "Causal repetida", "fldEstado", "A");
		this.duplicado("/TemaAutorizacionServlet", "Ya existe un tema de autorización con ese nombre.", "fldNombre", "Autorizacion repetida", "fldEstado", "A");
		this.duplicado("/UnidadAnalisisServlet", "Ya existe una unidad de análisis para esa sucursal.", "fldCodigoSucursal", "C309", "fldAutorizaReferenciaCruce", "N", "fldEstado", "A");
		this.duplicado("/ImpuestoServlet", "Ya existe un impuesto con ese nombre.", "fldNombre", "Impuesto repetido", "fldValor", "1",
				"fldPartidaContable", "2495950000", "fldContraPartidaContable", "5195950000", "fldEstado", "A");
		this.duplicado("/MontoMaximoServlet", "Ya existe un monto máximo para esa divisa.", "fldNombre", "Monto repetido", "fldDivisa", "XC9",
				"fldMontoMaximo", "10", "fldMontoMaximoAlerta", "5", "fldEstado", "A");
		this.duplicado("/CentroEspecialServlet", "La sucursal ya es un centro especial.", "fldCodigoSucursal", "C309", "fldEstado", "A");
		this.duplicado("/CuentaCODServlet", "La cuenta contable ya es una cuenta COD.", "fldCuentaContable", "1115990306");
		this.duplicado("/FechaHabilitadaServlet", "Ya existen fechas habilitadas para esa sucursal.", "fldCodigoSucursal", "C309", "fldDias", "2");
	}

	@Test
	public void lasFilasEnUsoNoSeEliminan() throws Exception {
		// C308 backs a unit that a concept refers to below, so that this unit becomes in use.
		AplicacionWeb.ejecutar("MERGE INTO SUCURSAL KEY (CODIGO) VALUES ('C308', 'SUCURSAL CATALOGO EN USO', 'S')");
		web.enviar("/TipoEventoServlet", "fldAction", "add", "fldNombre", "Evento en uso", "fldEstado", "A");
		web.enviar("/TemaAutorizacionServlet", "fldAction", "add", "fldNombre", "Autorizacion en uso", "fldEstado", "A");
		web.enviar("/UnidadAnalisisServlet", "fldAction", "add", "fldCodigoSucursal", "C308", "fldAutorizaReferenciaCruce", "N", "fldEstado", "A");
		web.enviar("/ImpuestoServlet", "fldAction", "add", "fldNombre", "Impuesto en uso", "fldValor", "1",
				"fldPartidaContable", "2495950000", "fldContraPartidaContable", "5195950000", "fldEstado", "A");
		// 2110990304 becomes a COD account and is then used as a tema's contrapartida, which is
		// what blocks its delete.
		web.enviar("/CuentaCODServlet", "fldAction", "add", "fldCuentaContable", "2110990304");
		String lc_evento = valor("SELECT CODIGO FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO EN USO'");
		String lc_tema = valor("SELECT CODIGO FROM TEMA_AUTORIZACION WHERE NOMBRE = 'AUTORIZACION EN USO'");
		String lc_unidad = valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = 'C308'");
		String lc_impuesto = valor("SELECT CODIGO FROM IMPUESTO WHERE NOMBRE = 'IMPUESTO EN USO'");
		// The concept refers to the authorization topic and the unit, so neither can be deleted
		// while it exists.
		AplicacionWeb.ejecutar("INSERT INTO CONCEPTO (NOMBRE, CODIGO_TEMA_AUTORIZACION, CODIGO_UNIDAD_ANALISIS) VALUES ('CONCEPTO CATALOGO EN USO', "
				+ lc_tema + ", " + lc_unidad + ")");
		// The tema created from the concept uses the COD account as contrapartida, and
		// TEMA_IMPUESTO below ties that tema to the tax.
		AplicacionWeb.ejecutar("INSERT INTO TEMA (CODIGO_CONCEPTO, NOMBRE, PARTIDA_CONTABLE, CONTRA_PARTIDA_CONTABLE) SELECT CODIGO, 'TEMA EN USO', "
				+ "'2495950000', '2110990304' FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO CATALOGO EN USO'");
		AplicacionWeb.ejecutar("INSERT INTO TEMA_IMPUESTO SELECT CODIGO, " + lc_impuesto + " FROM TEMA WHERE NOMBRE = 'TEMA EN USO'");
		// The event type's code is stored in CODIGO_TIPO_AUTORIZACION of a general authorized
		// amount, alongside the topic. The event-type delete counts this as being in use.
		AplicacionWeb.ejecutar("INSERT INTO MONTO_AUTORIZADO_GENERAL (CODIGO_ROL, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO) VALUES (3, "
				+ lc_tema + ", " + lc_evento + ", 100)");

		// Event types and units answer with their own wording when a delete is blocked.
		String lc_html = web.enviar("/TipoEventoServlet", "fldAction", "delete", "fldCodigo", lc_evento);
		assertTrue(lc_html, lc_html.contains("El tipo de evento está en uso en notas o montos autorizados y no se puede eliminar."));
		lc_html = web.enviar("/UnidadAnalisisServlet", "fldAction", "delete", "fldCodigo", lc_unidad);
		assertTrue(lc_html, lc_html.contains("La unidad de análisis está asignada a conceptos o padrinos y no se puede eliminar."));
		// Estas dos pantallas muestran el error de la base tal cual (no pasan por Messages)
		lc_html = web.enviar("/TemaAutorizacionServlet", "fldAction", "delete", "fldCodigo", lc_tema);
		// Topic and tax deletes are blocked by the database's referential check. The page shows
		// the raw error text, which begins with the code checked here.
		assertTrue(lc_html, lc_html.contains("class=\"error\">23503: "));
		lc_html = web.enviar("/ImpuestoServlet", "fldAction", "delete", "fldCodigo", lc_impuesto);
		assertTrue(lc_html, lc_html.contains("class=\"error\">23503: "));
		// The COD screen checks for use in temas itself and answers with its own message.
		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "delete", "fldCodigo", valor("SELECT CODIGO FROM CUENTA_COD WHERE CUENTA_CONTABLE = '2110990304'"));
		assertTrue(lc_html, lc_html.contains("No se puede eliminar esta Cuenta COD porque está relacionada en uno o varios temas"));
		// The COD account row must still exist after the refused delete.
		assertEquals("1", valor("SELECT COUNT(*) FROM CUENTA_COD WHERE CUENTA_CONTABLE = '2110990304'"));
		// Four subqueries each count 1 when their row still exists, so "4" proves that none of the
		// blocked deletes removed anything.
		assertEquals("4", valor("SELECT (SELECT COUNT(*) FROM TIPO_EVENTO WHERE CODIGO = " + lc_evento + ") + (SELECT COUNT(*) FROM UNIDAD_ANALISIS WHERE CODIGO = "
				+ lc_unidad + ") + (SELECT COUNT(*) FROM TEMA_AUTORIZACION WHERE CODIGO = " + lc_tema + ") + (SELECT COUNT(*) FROM IMPUESTO WHERE CODIGO = " + lc_impuesto + ")"));
	}

	@Test
	public void lasCuentasQueElPUCNoTieneOQueNoSonDivisaSeRechazan() throws Exception {
		// The partida 9999990000 is not among the PUC accounts this setup merged, and the tax add
		// is expected to report it as not a valid account.
		String lc_html = web.enviar("/ImpuestoServlet", "fldAction", "add", "fldNombre", "Impuesto sin cuenta", "fldValor", "1",
				"fldPartidaContable", "9999990000", "fldContraPartidaContable", "5195950000", "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("La Partida contable no es una cuenta válida"));
		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "add", "fldCuentaContable", "9999990000");
		assertTrue(lc_html, lc_html.contains("La cuenta contable no es una cuenta válida"));
		// An account that does exist but has TIPO_MONEDA '0' fails the COD divisa check even when
		// it is added, not only when it is updated.
		lc_html = web.enviar("/CuentaCODServlet", "fldAction", "add", "fldCuentaContable", "1105990303");
		assertTrue(lc_html, lc_html.contains("La cuenta contable debe ser Divisa o Multidivisa"));
		// Both counts are added together, so "0" shows that none of the three refused posts saved
		// a row.
		assertEquals("0", valor("SELECT (SELECT COUNT(*) FROM IMPUESTO WHERE NOMBRE = 'IMPUESTO SIN CUENTA') + "
				+ "(SELECT COUNT(*) FROM CUENTA_COD WHERE CUENTA_CONTABLE IN ('9999990000', '1105990303'))"));
	}
}
