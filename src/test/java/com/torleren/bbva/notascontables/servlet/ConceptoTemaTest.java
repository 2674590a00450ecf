/*
 * Tests concept and tema maintenance, the concept lookup window, and the PUC checks on tema
 * accounts by posting to the servlets and reading rows back with SQL. Class setup inserts one
 * branch, one analysis unit, one authorization topic, one tax and one PUC account with TIPO_MONEDA
 * '1' directly. It keeps the generated codes of the unit, topic and tax in static fields for the
 * form posts. Tests build concepts with concepto() and temas with tema(), each in a session of its
 * own.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConceptoTemaTest {

	/**
	 * The codes generated during class setup, read once and then posted as form values or used to
	 * build field names such as "fldImpuesto" plus the tax code.
	 */
	private static String unidad;
	private static String temaAutorizacion;
	private static String impuesto;

	@BeforeClass
	public static void catalogos() throws Exception {
		// This session is not kept; all the setup rows below go in through direct SQL instead of
		// the servlets.
		new AplicacionWeb().ingresar("ADMIN");
		AplicacionWeb.ejecutar("INSERT INTO SUCURSAL VALUES ('0941', 'SUCURSAL PRUEBA CT', 'S')");
		AplicacionWeb.ejecutar("INSERT INTO UNIDAD_ANALISIS (CODIGO_SUCURSAL) VALUES ('0941')");
		AplicacionWeb.ejecutar("INSERT INTO TEMA_AUTORIZACION (NOMBRE) VALUES ('AUTORIZACION PRUEBA CT')");
		AplicacionWeb.ejecutar("INSERT INTO IMPUESTO (NOMBRE, VALOR) VALUES ('IVA PRUEBA CT', 19)");
		AplicacionWeb.ejecutar("INSERT INTO PUC (NUMERO_CUENTA, DESCRIPCION, TIPO_MONEDA) VALUES ('1115109941', 'BANCOS DEL EXTERIOR PRUEBA CT', '1')");
		// Each code is found by the unique branch or name inserted just above.
		unidad = AplicacionWeb.valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = '0941'");
		temaAutorizacion = AplicacionWeb.valor("SELECT CODIGO FROM TEMA_AUTORIZACION WHERE NOMBRE = 'AUTORIZACION PRUEBA CT'");
		impuesto = AplicacionWeb.valor("SELECT CODIGO FROM IMPUESTO WHERE NOMBRE = 'IVA PRUEBA CT'");
	}

	/**
	 * Gives a test a fresh ADMIN session, so that no test shares a session with another.
	 */
	private static AplicacionWeb admin() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		return lo_web;
	}

	/**
	 * Adds an active concept with no analysis unit or authorization topic, and with every flag "N"
	 * except the branch-authorization flag passed in. It returns the new code, looked up by the
	 * upper-cased name.
	 */
	private static String concepto(AplicacionWeb web, String nombre, String sucursales) throws Exception {
		web.enviar("/ConceptoServlet", "fldAction", "add", "fldNombre", nombre, "fldCentrosAutorizadosSucursales", sucursales,
				"fldCentrosAutorizadosAreas", "N", "fldCentrosAutorizadosCentros", "N", "fldVistoBuenoAnalisis", "N",
				"fldAutorizacionTercero", "N", "fldOrigenDestino", "O", "fldEstado", "A");
		return AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = '" + nombre.toUpperCase() + "'");
	}

	/**
	 * Puts the fixed fields first: fldAction, naturaleza D and C, obligatorio S and estado A. The
	 * caller's pairs follow them, so callers list only concept, name, currency, accounts, taxes
	 * and products.
	 */
	private static String tema(AplicacionWeb web, String accion, String... campos) throws Exception {
		String[] lc_campos = new String[] { "fldAction", accion, "fldNaturaleza1", "D", "fldNaturaleza2", "C", "fldObligatorio", "S", "fldEstado", "A" };
		String[] lc_todos = new String[lc_campos.length + campos.length];
		System.arraycopy(lc_campos, 0, lc_todos, 0, lc_campos.length);
		System.arraycopy(campos, 0, lc_todos, lc_campos.length, campos.length);
		return web.enviar("/TemaServlet", lc_todos);
	}

	@Test
	public void losConceptosSeAgreganBuscanEditanCambianDeEstadoYEliminan() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		// The admin menu must link to ConceptoServlet.
		assertTrue(lo_web.ingresar("ADMIN").contains("href=\"ConceptoServlet\""));
		String lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "formNew");
		assertTrue(lc_html, lc_html.contains("value=\"add\"") && lc_html.contains("SUCURSAL PRUEBA CT") && lc_html.contains("AUTORIZACION PRUEBA CT"));
		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "add", "fldNombre", "Ajuste prueba ct", "fldCodigoUnidadAnalisis", unidad,
				"fldCodigoTemaAutorizacion", temaAutorizacion, "fldCentrosAutorizadosSucursales", "S", "fldCentrosAutorizadosAreas", "N",
				"fldCentrosAutorizadosCentros", "N", "fldVistoBuenoAnalisis", "S", "fldAutorizacionTercero", "N", "fldOrigenDestino", "O",
				"fldSoportes", "Acta", "fldEstado", "A");
		// The list shows the concept name, then the branch of its analysis unit, then its
		// authorization topic.
		assertTrue(lc_html, lc_html.contains("<td>AJUSTE PRUEBA CT</td><td>SUCURSAL PRUEBA CT</td><td>AUTORIZACION PRUEBA CT</td>"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'AJUSTE PRUEBA CT'");
		concepto(lo_web, "Traslado prueba ct", "N");
		// Only the name and state are posted here. The missing branch-authorization flag is stored
		// as "N", which the next line checks.
		lo_web.enviar("/ConceptoServlet", "fldAction", "add", "fldNombre", "Sin centros prueba ct", "fldEstado", "A");
		assertEquals("N", AplicacionWeb.valor("SELECT CENTROS_AUTORIZADOS_SUCURSALES FROM CONCEPTO WHERE NOMBRE = 'SIN CENTROS PRUEBA CT'"));

		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "search", "fldPalabraClave", "ajuste prueba", "fldEstadoConceptoBusqueda", "A");
		assertTrue(lc_html.contains("AJUSTE PRUEBA CT") && !lc_html.contains("TRASLADO PRUEBA CT"));
		// Filtering by state "I" leaves out active concepts, even when the keyword matches them.
		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "search", "fldPalabraClave", "prueba ct", "fldEstadoConceptoBusqueda", "I");
		assertFalse(lc_html.contains("AJUSTE PRUEBA CT"));

		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		// Soportes was posted as "Acta" and comes back upper-cased as "ACTA" in the edit form.
		assertTrue(lc_html, lc_html.contains("value=\"AJUSTE PRUEBA CT\"") && lc_html.contains("value=\"update\"") && lc_html.contains("value=\"ACTA\""));
		lo_web.enviar("/ConceptoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldNombre", "Ajuste prueba ct", "fldCentrosAutorizadosSucursales", "S",
				"fldCentrosAutorizadosAreas", "S", "fldCentrosAutorizadosCentros", "N", "fldVistoBuenoAnalisis", "N", "fldAutorizacionTercero", "S",
				"fldOrigenDestino", "D", "fldSoportes", "Acta", "fldEstado", "A");
		assertEquals("S", AplicacionWeb.valor("SELECT CENTROS_AUTORIZADOS_AREAS_CENTRALES FROM CONCEPTO WHERE CODIGO = " + lc_codigo));
		// This update does not post fldCodigoUnidadAnalisis, and the stored unit becomes null
		// rather than keeping its earlier value.
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO_UNIDAD_ANALISIS FROM CONCEPTO WHERE CODIGO = " + lc_codigo));

		lo_web.enviar("/ConceptoServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM CONCEPTO WHERE CODIGO = " + lc_codigo));
		// The state change writes an audit row whose operation is "CAMBIAR ESTADO"; the newest
		// CONCEPTO audit row is read.
		assertEquals("CAMBIAR ESTADO", AplicacionWeb.valor("SELECT OPERACION FROM AUDITORIA WHERE TABLA = 'CONCEPTO' ORDER BY CODIGO DESC"));
		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertFalse(lc_html.contains("AJUSTE PRUEBA CT"));
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losTemasDeUnConceptoGuardanSusImpuestosYProductos() throws Exception {
		AplicacionWeb lo_web = admin();
		String lc_concepto = concepto(lo_web, "Comisiones prueba ct", "S");
		String lc_html = lo_web.enviar("/TemaServlet", "fldAction", "init");
		// The init page lists the concept and opens the lookup window that fills the fldCodigo
		// field.
		assertTrue(lc_html.contains("COMISIONES PRUEBA CT") && lc_html.contains("BuscarConceptoServlet?fldDestinoCodigo=fldCodigo"));
		// Listing a concept's temas by fldCodigo comes before the form and the adds that follow.
		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "list", "fldCodigo", lc_concepto);
		assertTrue(lc_html.contains("Temas del concepto " + lc_concepto + " COMISIONES PRUEBA CT"));
		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "formNew");
		// The new-tema form has one checkbox per tax, named "fldImpuesto" plus the tax code. It
		// also lists products and opens the account lookup for the partida.
		assertTrue(lc_html, lc_html.contains("name=\"fldImpuesto" + impuesto + "\"") && lc_html.contains("CUENTA DE AHORROS")
				&& lc_html.contains("BuscarCuentaServlet?fldDestino=fldPartidaContable"));

		lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Comision cobrada", "fldTipoDivisa", "L", "fldPartidaContable", "1105050000",
				"fldContraPartidaContable", "4150050000", "fldImpuesto" + impuesto, "S", "fldProductos", "AHO", "fldProductos", "CTE");
		// The list shows each account followed by its naturaleza: D for the partida and C for the
		// contrapartida.
		assertTrue(lc_html, lc_html.contains("<td>COMISION COBRADA</td><td>1105050000 D</td><td>4150050000 C</td>"));
		tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Comision devuelta", "fldTipoDivisa", "L", "fldPartidaContable", "4150050000",
				"fldContraPartidaContable", "1105050000");
		String lc_tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE NOMBRE = 'COMISION COBRADA'");
		assertEquals("1", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA_IMPUESTO WHERE CODIGO_TEMA = " + lc_tema));
		assertEquals("2", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = " + lc_tema));
		// Three audit details name the new tema as CodigoTema: one for the single tax link and two
		// for the AHO and CTE product links.
		assertEquals("3", AplicacionWeb.valor("SELECT COUNT(*) FROM AUDITORIA A JOIN DETALLE_AUDITORIA D ON D.CODIGO_AUDITORIA = A.CODIGO "
				+ "WHERE A.TABLA IN ('TEMA_IMPUESTO', 'TEMA_PRODUCTO') AND D.CAMPO = 'CodigoTema' AND D.VALOR_NUEVO = '" + lc_tema + "'"));

		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "formExist", "fldCodigo", lc_tema);
		// The edit form shows the tax checkbox as checked and CTE as selected.
		assertTrue(lc_html, lc_html.contains("name=\"fldImpuesto" + impuesto + "\" value=\"S\" checked") && lc_html.contains("value=\"CTE\" selected")
				&& lc_html.contains("value=\"update\""));
		// The tax checkbox is left out and only CTE is sent as a product. The update therefore
		// drops the tax link and keeps a single product link.
		tema(lo_web, "update", "fldCodigo", lc_tema, "fldCodigoConcepto", lc_concepto, "fldNombre", "Comision cobrada", "fldTipoDivisa", "L",
				"fldPartidaContable", "1105050000", "fldContraPartidaContable", "2495950000", "fldProductos", "CTE");
		assertEquals("2495950000", AplicacionWeb.valor("SELECT CONTRA_PARTIDA_CONTABLE FROM TEMA WHERE CODIGO = " + lc_tema));
		assertEquals("0", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA_IMPUESTO WHERE CODIGO_TEMA = " + lc_tema));
		assertEquals("1", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = " + lc_tema));
		assertEquals("CTE", AplicacionWeb.valor("SELECT CODIGO_PRODUCTO FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = " + lc_tema));

		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "searchTema", "fldPalabraClave", "devuelta");
		assertTrue(lc_html.contains("COMISION DEVUELTA") && !lc_html.contains("COMISION COBRADA"));
		lo_web.enviar("/TemaServlet", "fldAction", "changeState", "fldCodigo", lc_tema);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM TEMA WHERE CODIGO = " + lc_tema));
		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "delete", "fldCodigo", lc_tema);
		assertFalse(lc_html.contains("COMISION COBRADA"));
		// Deleting the tema also removes its TEMA_PRODUCTO rows.
		assertEquals("0", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = " + lc_tema));
	}

	@Test
	public void laVentanaDeBusquedaDeConceptosLlenaElFormularioQueLaAbrio() throws Exception {
		AplicacionWeb lo_web = admin();
		String lc_sucursales = concepto(lo_web, "Ventana sucursales ct", "S");
		String lc_sinTemas = concepto(lo_web, "Ventana sin temas ct", "S");
		// Only the branch-enabled concept gets a tema; the lookup lists only concepts that have
		// temas.
		AplicacionWeb.ejecutar("INSERT INTO TEMA (CODIGO_CONCEPTO, NOMBRE) VALUES (" + lc_sucursales + ", 'TEMA VENTANA CT')");
		String lc_html = lo_web.enviar("/BuscarConceptoServlet", "fldDestinoCodigo", "fldCodigo", "fldDestinoNombre", "fldNombreConcepto",
				"fldPalabraClave", "ventana", "fldTipoArea", "S", "fldCodigoArea", "0002");
		// Choosing a row writes the concept code and its title into the two opener fields named in
		// fldDestinoCodigo and fldDestinoNombre, then closes the window.
		assertTrue(lc_html, lc_html.contains("window.opener.document.getElementsByName('fldCodigo')[0].value = '" + lc_sucursales
				+ "'; window.opener.document.getElementsByName('fldNombreConcepto')[0].value = this.title; window.close();"));
		assertTrue(lc_html.contains("title=\"VENTANA SUCURSALES CT\""));
		assertFalse(lc_html.contains("'" + lc_sinTemas + "'"));
		// With area type A, the concept made with branch authorization "S" and areas "N" is
		// filtered out.
		lc_html = lo_web.enviar("/BuscarConceptoServlet", "fldDestinoCodigo", "fldCodigo", "fldPalabraClave", "ventana", "fldTipoArea", "A", "fldCodigoArea", "0900");
		assertFalse(lc_html.contains("VENTANA SUCURSALES CT"));
	}

	@Test
	public void lasCuentasDelTemaSeVerificanContraElPUC() throws Exception {
		AplicacionWeb lo_web = admin();
		String lc_concepto = concepto(lo_web, "Divisas prueba ct", "S");
		lo_web.enviar("/TemaServlet", "fldAction", "list", "fldCodigo", lc_concepto);
		// An account missing from the PUC is rejected, and the form is shown again with the name
		// upper-cased so it can be corrected.
		String lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Sin cuenta", "fldTipoDivisa", "L", "fldPartidaContable", "999",
				"fldContraPartidaContable", "1105050000");
		assertTrue(lc_html, lc_html.contains("La Partida contable no es una cuenta válida") && lc_html.contains("value=\"SIN CUENTA\""));
		// With currency type L, the PUC account seeded during setup is refused as the partida.
		lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Local en extranjera", "fldTipoDivisa", "L", "fldPartidaContable", "1115109941",
				"fldContraPartidaContable", "1105050000");
		assertTrue(lc_html, lc_html.contains("La Partida no permite afectaciones en el Tipo de Divisa seleccionado"));
		// With type E, that same account passes as partida, but 1105050000 is then refused as the
		// contrapartida.
		lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Extranjera en local", "fldTipoDivisa", "E", "fldPartidaContable", "1115109941",
				"fldContraPartidaContable", "1105050000");
		assertTrue(lc_html, lc_html.contains("La Contrapartida no permite afectaciones en el Tipo de Divisa seleccionado"));
		// None of the three rejected adds saved a tema.
		assertEquals("0", AplicacionWeb.valor("SELECT COUNT(*) FROM TEMA WHERE CODIGO_CONCEPTO = " + lc_concepto));

		// Once the account is also a COD account, the same type L add that failed above is
		// accepted.
		AplicacionWeb.ejecutar("INSERT INTO CUENTA_COD (CUENTA_CONTABLE) VALUES ('1115109941')");
		lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Local en extranjera", "fldTipoDivisa", "L", "fldPartidaContable", "1115109941",
				"fldContraPartidaContable", "1105050000");
		assertTrue(lc_html, lc_html.contains("<td>LOCAL EN EXTRANJERA</td>"));
		// A second tema with the same name in the same concept is rejected, even though its
		// accounts differ.
		lc_html = tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Local en extranjera", "fldTipoDivisa", "L", "fldPartidaContable", "1105050000",
				"fldContraPartidaContable", "2495950000");
		assertTrue(lc_html, lc_html.contains("El concepto ya tiene un tema con ese nombre."));
	}

	@Test
	public void loQueEstaEnUsoNoSeEliminaYLosDuplicadosSeRechazan() throws Exception {
		AplicacionWeb lo_web = admin();
		String lc_concepto = concepto(lo_web, "En uso prueba ct", "S");
		// The name differs only in case from an existing concept and is still rejected, because
		// names are compared after upper-casing.
		String lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "add", "fldNombre", "en uso prueba ct", "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("Ya existe un concepto con ese nombre."));
		lo_web.enviar("/TemaServlet", "fldAction", "list", "fldCodigo", lc_concepto);
		tema(lo_web, "add", "fldCodigoConcepto", lc_concepto, "fldNombre", "Tema en uso", "fldTipoDivisa", "L", "fldPartidaContable", "1105050000",
				"fldContraPartidaContable", "2495950000");
		String lc_tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE NOMBRE = 'TEMA EN USO'");

		lc_html = lo_web.enviar("/ConceptoServlet", "fldAction", "delete", "fldCodigo", lc_concepto);
		// A concept with even one tema cannot be deleted.
		assertTrue(lc_html, lc_html.contains("El concepto tiene temas o notas contables y no se puede eliminar."));

		// These rows put the tema into an accounting note, which is what blocks its delete below.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE (NUMERO_RADICACION, CODIGO_CONCEPTO, ESTADO, FECHA_HORA_REGISTRO, CODIGO_USUARIO) VALUES ('CT-PRUEBA-1', "
				+ lc_concepto + ", '2', '2026-01-01 00:00:00', 1)");
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TEMA (CODIGO_NOTA_CONTABLE, CODIGO_TEMA) SELECT CODIGO, " + lc_tema
				+ " FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = 'CT-PRUEBA-1'");
		lc_html = lo_web.enviar("/TemaServlet", "fldAction", "delete", "fldCodigo", lc_tema);
		assertTrue(lc_html, lc_html.contains("El tema está en notas contables y no se puede eliminar."));
		assertEquals("TEMA EN USO", AplicacionWeb.valor("SELECT NOMBRE FROM TEMA WHERE CODIGO = " + lc_tema));
	}
}
