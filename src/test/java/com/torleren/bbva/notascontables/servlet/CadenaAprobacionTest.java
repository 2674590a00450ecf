/*
 * Covers, through the web screens and direct SQL, the setup of the approval chain: module users,
 * padrinos, authorizing entes and authorized amounts, both per ente and general by role. It also
 * covers the rules that tie them to open notes. Every test shares one database with other classes,
 * so each uses its own branch codes, employee codes and radication numbers, and reads generated
 * keys back with SQL instead of assuming them. datos runs once and stores the codes every test
 * needs. The last test calls the session bean directly rather than going through HTTP.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Usuarios, padrinos, entes autorizadores y montos; las sucursales 9501 y
 * 9502 y los empleados CA.. son de esta clase.
 */
public class CadenaAprobacionTest {

	private static String unidad, unidad2, tema, tipo;

	@BeforeClass
	public static void datos() throws Exception {
		// Starting a browser and logging in first brings the application up before the tables are
		// written directly.
		new AplicacionWeb().ingresar("ADMIN");
		AplicacionWeb.ejecutar("INSERT INTO SUCURSAL VALUES ('9501', 'SUCURSAL CADENA UNO', 'S'), ('9502', 'SUCURSAL CADENA DOS', 'S')");
		// UNIDAD_ANALISIS codes are generated, so they are looked up by branch below.
		AplicacionWeb.ejecutar("INSERT INTO UNIDAD_ANALISIS (CODIGO_SUCURSAL) VALUES ('9501'), ('9502')");
		AplicacionWeb.ejecutar("INSERT INTO TEMA_AUTORIZACION (NOMBRE) VALUES ('TEMA CADENA')");
		AplicacionWeb.ejecutar("INSERT INTO TIPO_EVENTO (NOMBRE) VALUES ('EVENTO CADENA')");
		unidad = AplicacionWeb.valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = '9501'");
		unidad2 = AplicacionWeb.valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = '9502'");
		tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA_AUTORIZACION WHERE NOMBRE = 'TEMA CADENA'");
		tipo = AplicacionWeb.valor("SELECT CODIGO FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO CADENA'");
	}

	/**
	 * Each call starts a new session logged in as ADMIN, so tests do not share cookies.
	 */
	private static AplicacionWeb admin() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		return lo_web;
	}

	/**
	 * Empleado de Altamira "CADENA <empleado>" y su usuario del modulo;
	 * retorna el codigo del usuario.
	 */
	private static String usuario(String empleado, int rol, String sucursal, String estado) throws Exception {
		// Values are pasted into the SQL, so they must not contain quotes. The employee name
		// becomes "CADENA " plus the code, so the screens show e.g. "CAP1 CADENA CAP1". The lookup
		// by employee code relies on each code being used only once in the database.
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_ALTAMIRA VALUES ('" + empleado + "', 'CADENA " + empleado + "', '" + sucursal + "', 'SUCURSAL', 'CAJ', 'CAJERO', '')");
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_MODULO (CODIGO_EMPLEADO, CODIGO_ROL, CODIGO_AREA_MODIFICADO, ESTADO) VALUES ('"
				+ empleado + "', " + rol + ", '" + sucursal + "', '" + estado + "')");
		return AplicacionWeb.valor("SELECT CODIGO FROM USUARIO_MODULO WHERE CODIGO_EMPLEADO = '" + empleado + "'");
	}

	private static String ente(String usuario, String sucursal) throws Exception {
		// The lookup returns the first ente found for that module user, so each user gets at most
		// one ente here.
		AplicacionWeb.ejecutar("INSERT INTO ENTE_AUTORIZADOR (CODIGO_USUARIO_MODULO, CODIGO_SUCURSAL) VALUES (" + usuario + ", '" + sucursal + "')");
		return AplicacionWeb.valor("SELECT CODIGO FROM ENTE_AUTORIZADOR WHERE CODIGO_USUARIO_MODULO = " + usuario);
	}

	private static String cambiarRol(AplicacionWeb web, String usuario, String empleado, String sucursal, String rol) throws Exception {
		// The state is always sent as "A". The HTML is returned so callers can look for refusal
		// messages.
		return web.enviar("/UsuarioServlet", "fldAction", "update", "fldCodigo", usuario, "fldCodigoEmpleado", empleado,
				"fldCodigoSucursal", sucursal, "fldCodigoRol", rol, "fldEstado", "A");
	}

	/**
	 * Nota de la sucursal con su total e instancia en el estado y paso dados;
	 * retorna el codigo de la instancia.
	 */
	private static String nota(String radicacion, String sucursal, String concepto, double total, String estado, int rol, String usuario) throws Exception {
		// concepto is pasted raw, so callers pass "NULL" when there is none. The note is recorded
		// as registered by user code 1.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE (NUMERO_RADICACION, CODIGO_CONCEPTO, CODIGO_SUCURSAL_ORIGEN, CODIGO_TIPO_EVENTO, ESTADO, FECHA_HORA_REGISTRO, CODIGO_USUARIO) "
				+ "VALUES ('" + radicacion + "', " + concepto + ", '" + sucursal + "', " + tipo + ", '" + estado + "', '2026-01-05 10:00:00', 1)");
		String lc_nota = AplicacionWeb.valor("SELECT CODIGO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = '" + radicacion + "'");
		// total is concatenated as a double, so 100 becomes 100.0 in the SQL.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TOTAL VALUES (" + lc_nota + ", 'COP', " + total + ")");
		// The instance takes the same state as the note and is assigned to the given role and
		// user. The returned instance code is what the tests track.
		AplicacionWeb.ejecutar("INSERT INTO INSTANCIA (CODIGO_NOTA_CONTABLE, CODIGO_USUARIO_ACTUAL, CODIGO_ROL, ESTADO, FECHA_HORA_CREACION) VALUES ("
				+ lc_nota + ", " + usuario + ", " + rol + ", '" + estado + "', '2026-01-05 10:00:00')");
		return AplicacionWeb.valor("SELECT CODIGO FROM INSTANCIA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota);
	}

	// Las pantallas

	@Test
	public void losUsuariosSeBuscanEnAltamiraYSeAgreganEditanCambianDeEstadoYEliminan() throws Exception {
		AplicacionWeb lo_web = admin();
		// A lowercase code still finds the employee. The form comes back filled from the employee
		// data with the action set to "add".
		String lc_html = lo_web.enviar("/UsuarioServlet", "fldAction", "searchEmpleado", "fldCodigoEmpleado", "e1004");
		assertTrue(lc_html, lc_html.contains("ANA MARTINEZ") && lc_html.contains("value=\"0003\"") && lc_html.contains("value=\"SUCURSAL NORTE\"")
				&& lc_html.contains("value=\"GERENTE\"") && lc_html.contains("value=\"ana.martinez@localhost\"") && lc_html.contains("value=\"add\""));
		// An unknown code shows a message and no add form.
		lc_html = lo_web.enviar("/UsuarioServlet", "fldAction", "searchEmpleado", "fldCodigoEmpleado", "NOEXISTE");
		assertTrue(lc_html, lc_html.contains("No se encontró ningún Empleado con ese código"));
		assertFalse(lc_html.contains("value=\"add\""));

		// The employee must exist in the source table before a module user can be added for it.
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_ALTAMIRA VALUES ('CAU1', 'CADENA USUARIO', '9501', 'SUCURSAL CADENA UNO', 'CAJ', 'CAJERO', 'cau1@localhost')");
		// The code is sent lowercase but listed as "CAU1", so it is stored normalized. Role 2 is
		// listed as USUARIO.
		String[] lc_alta = { "fldAction", "add", "fldCodigoEmpleado", "cau1", "fldCodigoSucursal", "9501", "fldNombreSucursal", "SUCURSAL CADENA UNO",
				"fldCodigoPerfil", "CAJ", "fldNombrePerfil", "CAJERO", "fldEMail", "cau1@localhost", "fldCodigoRol", "2", "fldEstado", "A" };
		lc_html = lo_web.enviar("/UsuarioServlet", lc_alta);
		assertTrue(lc_html, lc_html.contains("<h2>Usuarios del módulo</h2>")
				&& lc_html.contains("<td>CAU1</td><td>CADENA USUARIO</td><td>USUARIO</td><td>9501 SUCURSAL CADENA UNO</td>"));
		// Posting the same add again is refused, because the employee code already has a module
		// user.
		assertTrue(lo_web.enviar("/UsuarioServlet", lc_alta).contains("Ya existe un usuario del módulo con ese código de empleado"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM USUARIO_MODULO WHERE CODIGO_EMPLEADO = 'CAU1'");

		// The keywords "cadena usu" match the new user's name and must leave out ADMIN.
		lc_html = lo_web.enviar("/UsuarioServlet", "fldAction", "search", "fldPalabraClave", "cadena usu");
		assertTrue(lc_html.contains("<td>CAU1</td>") && !lc_html.contains("<td>ADMIN</td>"));
		lc_html = lo_web.enviar("/UsuarioServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("value=\"CAU1\"") && lc_html.contains("value=\"update\""));
		lo_web.enviar("/UsuarioServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoEmpleado", "CAU1", "fldCodigoSucursal", "9501",
				"fldCodigoRol", "2", "fldEMail", "otro@localhost", "fldEstado", "A");
		// The edited e-mail is stored in E_MAIL_MODIFICADO.
		assertEquals("otro@localhost", AplicacionWeb.valor("SELECT E_MAIL_MODIFICADO FROM USUARIO_MODULO WHERE CODIGO = " + lc_codigo));

		// Each changeState toggles the state: A to I, then back to A.
		lo_web.enviar("/UsuarioServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM USUARIO_MODULO WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/UsuarioServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("A", AplicacionWeb.valor("SELECT ESTADO FROM USUARIO_MODULO WHERE CODIGO = " + lc_codigo));
		// After the delete, the list returned no longer contains the user.
		assertFalse(lo_web.enviar("/UsuarioServlet", "fldAction", "delete", "fldCodigo", lc_codigo).contains("CAU1"));
	}

	@Test
	public void losPadrinosSeEligenEntreLosUsuariosPadrinoActivosDeLaUnidad() throws Exception {
		// Only CAP1 is both active and role 4. CAP2 is inactive and CAP3 has role 2, so neither
		// may appear as a candidate.
		String lc_padrino = usuario("CAP1", 4, "9501", "A");
		usuario("CAP2", 4, "9501", "I");
		usuario("CAP3", 2, "9501", "A");
		AplicacionWeb lo_web = admin();
		assertTrue(lo_web.enviar("/PadrinoServlet", "fldAction", "formNew").contains("9501 SUCURSAL CADENA UNO"));
		// Choosing the unit reloads the form with the eligible users of that unit's branch.
		String lc_html = lo_web.enviar("/PadrinoServlet", "fldAction", "changeUnidadAnalisis", "fldCodigoUnidadAnalisis", unidad);
		assertTrue(lc_html, lc_html.contains("CAP1 CADENA CAP1") && !lc_html.contains("CAP2") && !lc_html.contains("CAP3"));
		lc_html = lo_web.enviar("/PadrinoServlet", "fldAction", "add", "fldCodigoUnidadAnalisis", unidad, "fldCodigoUsuario", lc_padrino, "fldEstado", "A");
		assertTrue(lc_html, lc_html.contains("<td>CADENA CAP1</td><td>SUCURSAL CADENA UNO</td><td>A</td>"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM PADRINO WHERE CODIGO_USUARIO = " + lc_padrino);
		assertTrue(lo_web.enviar("/PadrinoServlet", "fldAction", "add", "fldCodigoUnidadAnalisis", unidad, "fldCodigoUsuario", lc_padrino, "fldEstado", "A")
				.contains("El usuario ya es padrino"));
		// Omitting fldCodigoUsuario triggers the validation message instead of an insert.
		assertTrue(lo_web.enviar("/PadrinoServlet", "fldAction", "add", "fldCodigoUnidadAnalisis", unidad, "fldEstado", "A")
				.contains("Seleccione la unidad de análisis y el usuario padrino"));

		assertTrue(lo_web.enviar("/PadrinoServlet", "fldAction", "search", "fldPalabraClave", "cadena cap").contains("CADENA CAP1"));
		lc_html = lo_web.enviar("/PadrinoServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("<option value=\"" + lc_padrino + "\" selected>CADENA CAP1</option>") && lc_html.contains("value=\"update\""));
		// The padrino is moved to the second unit, and the stored unit code must follow.
		lo_web.enviar("/PadrinoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoUnidadAnalisis", unidad2, "fldCodigoUsuario", lc_padrino, "fldEstado", "A");
		assertEquals(unidad2, AplicacionWeb.valor("SELECT CODIGO_UNIDAD_ANALISIS FROM PADRINO WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/PadrinoServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM PADRINO WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/PadrinoServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO FROM PADRINO WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losEntesSeEligenEntreLosUsuariosAutorizadoresActivosDeLaSucursal() throws Exception {
		// The same filter as for padrinos, with role 5 and a branch instead of a unit: only CAE1
		// qualifies.
		String lc_usuario = usuario("CAE1", 5, "9501", "A");
		usuario("CAE2", 5, "9501", "I");
		usuario("CAE3", 2, "9501", "A");
		AplicacionWeb lo_web = admin();
		assertTrue(lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "formNew").contains("9501 SUCURSAL CADENA UNO"));
		String lc_html = lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "changeSucursal", "fldCodigoSucursal", "9501");
		assertTrue(lc_html, lc_html.contains("CAE1 CADENA CAE1") && !lc_html.contains("CAE2") && !lc_html.contains("CAE3"));
		String[] lc_alta = { "fldAction", "add", "fldCodigoSucursal", "9501", "fldCodigoUsuarioModulo", lc_usuario, "fldEstado", "A" };
		lc_html = lo_web.enviar("/EnteAutorizadorServlet", lc_alta);
		assertTrue(lc_html, lc_html.contains("<td>CADENA CAE1</td><td>9501 SUCURSAL CADENA UNO</td><td>A</td>"));
		assertTrue(lo_web.enviar("/EnteAutorizadorServlet", lc_alta).contains("El usuario ya es ente autorizador"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM ENTE_AUTORIZADOR WHERE CODIGO_USUARIO_MODULO = " + lc_usuario);

		assertTrue(lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "search", "fldPalabraClave", "cae1").contains("CADENA CAE1"));
		lc_html = lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("<option value=\"" + lc_usuario + "\" selected>CADENA CAE1</option>") && lc_html.contains("value=\"update\""));
		lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoSucursal", "9502", "fldCodigoUsuarioModulo", lc_usuario, "fldEstado", "A");
		assertEquals("9502", AplicacionWeb.valor("SELECT CODIGO_SUCURSAL FROM ENTE_AUTORIZADOR WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM ENTE_AUTORIZADOR WHERE CODIGO = " + lc_codigo));

		// A linked authorized amount blocks the delete. Once the amount is removed, the same
		// delete succeeds.
		AplicacionWeb.ejecutar("INSERT INTO MONTO_AUTORIZADO (CODIGO_ENTE_AUTORIZADOR, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO) VALUES ("
				+ lc_codigo + ", " + tema + ", " + tipo + ", 10)");
		assertTrue(lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "delete", "fldCodigo", lc_codigo).contains("tiene montos autorizados y no se puede eliminar"));
		AplicacionWeb.ejecutar("DELETE FROM MONTO_AUTORIZADO WHERE CODIGO_ENTE_AUTORIZADOR = " + lc_codigo);
		lo_web.enviar("/EnteAutorizadorServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO FROM ENTE_AUTORIZADOR WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losMontosAutorizadosSeAgreganPorEnteTemaYTipoDeEvento() throws Exception {
		String lc_ente = ente(usuario("CAM1", 5, "9501", "A"), "9501");
		AplicacionWeb lo_web = admin();
		String lc_html = lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "formNew");
		assertTrue(lc_html, lc_html.contains("CADENA CAM1 (9501)") && lc_html.contains("TEMA CADENA") && lc_html.contains("EVENTO CADENA"));
		// Each ente, theme and event-type combination may have only one amount, as the repeated
		// add below shows.
		String[] lc_alta = { "fldAction", "add", "fldCodigoEnteAutorizador", lc_ente, "fldCodigoTemaAutorizacion", tema, "fldCodigoTipoEvento", tipo,
				"fldMonto", "25000000", "fldEstado", "A" };
		lc_html = lo_web.enviar("/MontoAutorizadoServlet", lc_alta);
		// The list formats the amount with dots for thousands and a comma with two decimals:
		// 25000000 is shown as 25.000.000,00.
		assertTrue(lc_html, lc_html.contains("<td>CADENA CAM1</td><td>TEMA CADENA</td><td>EVENTO CADENA</td><td>25.000.000,00</td>"));
		assertTrue(lo_web.enviar("/MontoAutorizadoServlet", lc_alta).contains("Ya existe un monto autorizado para ese ente"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM MONTO_AUTORIZADO WHERE CODIGO_ENTE_AUTORIZADOR = " + lc_ente);

		assertTrue(lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "search", "fldPalabraClave", "cadena cam1").contains("25.000.000,00"));
		lc_html = lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		// The edit form shows the raw number, not the formatted one.
		assertTrue(lc_html, lc_html.contains("value=\"25000000\"") && lc_html.contains("value=\"update\""));
		lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoEnteAutorizador", lc_ente,
				"fldCodigoTemaAutorizacion", tema, "fldCodigoTipoEvento", tipo, "fldMonto", "1500.5", "fldEstado", "A");
		// The text is the stored column as JDBC getString returns it; the general table below
		// returns 900 as "900.0".
		assertEquals("1500.5", AplicacionWeb.valor("SELECT MONTO FROM MONTO_AUTORIZADO WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM MONTO_AUTORIZADO WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/MontoAutorizadoServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO FROM MONTO_AUTORIZADO WHERE CODIGO = " + lc_codigo));
	}

	@Test
	public void losMontosAutorizadosGeneralesSeAgreganPorRolTemaYTipoDeEvento() throws Exception {
		AplicacionWeb lo_web = admin();
		// The role list in the form includes SUBGERENTE. Role 6 is then listed as GERENTE.
		assertTrue(lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "formNew").contains("SUBGERENTE"));
		String[] lc_alta = { "fldAction", "add", "fldCodigoRol", "6", "fldCodigoTemaAutorizacion", tema, "fldCodigoTipoEvento", tipo,
				"fldMonto", "700", "fldEstado", "A" };
		String lc_html = lo_web.enviar("/MontoAutorizadoGeneralServlet", lc_alta);
		assertTrue(lc_html, lc_html.contains("<td>GERENTE</td><td>TEMA CADENA</td><td>EVENTO CADENA</td><td>700,00</td>"));
		assertTrue(lo_web.enviar("/MontoAutorizadoGeneralServlet", lc_alta).contains("Ya existe un monto autorizado general"));
		String lc_codigo = AplicacionWeb.valor("SELECT CODIGO FROM MONTO_AUTORIZADO_GENERAL WHERE CODIGO_ROL = 6 AND CODIGO_TEMA_AUTORIZACION = " + tema);

		assertTrue(lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "search", "fldPalabraClave", "tema cadena").contains("700,00"));
		lc_html = lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "formExist", "fldCodigo", lc_codigo);
		assertTrue(lc_html, lc_html.contains("value=\"700\"") && lc_html.contains("value=\"update\""));
		lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "update", "fldCodigo", lc_codigo, "fldCodigoRol", "6",
				"fldCodigoTemaAutorizacion", tema, "fldCodigoTipoEvento", tipo, "fldMonto", "900", "fldEstado", "A");
		assertEquals("900.0", AplicacionWeb.valor("SELECT MONTO FROM MONTO_AUTORIZADO_GENERAL WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "changeState", "fldCodigo", lc_codigo);
		assertEquals("I", AplicacionWeb.valor("SELECT ESTADO FROM MONTO_AUTORIZADO_GENERAL WHERE CODIGO = " + lc_codigo));
		lo_web.enviar("/MontoAutorizadoGeneralServlet", "fldAction", "delete", "fldCodigo", lc_codigo);
		assertEquals(null, AplicacionWeb.valor("SELECT CODIGO FROM MONTO_AUTORIZADO_GENERAL WHERE CODIGO = " + lc_codigo));
	}

	// Las reglas de la cadena

	@Test
	public void unUsuarioPadrinoOEnteNoCambiaDeRolNiSeInactiva() throws Exception {
		// CAR1 (role 4) becomes a padrino and CAR2 (role 5) an ente, which must block any role
		// change, inactivation or delete.
		String lc_padrino = usuario("CAR1", 4, "9501", "A");
		String lc_ente = usuario("CAR2", 5, "9501", "A");
		AplicacionWeb.ejecutar("INSERT INTO PADRINO (CODIGO_USUARIO, CODIGO_UNIDAD_ANALISIS) VALUES (" + lc_padrino + ", " + unidad + ")");
		ente(lc_ente, "9501");
		AplicacionWeb lo_web = admin();
		assertTrue(cambiarRol(lo_web, lc_padrino, "CAR1", "9501", "2").contains("No se puede cambiar el rol del usuario porque está asociado a un Padrino"));
		assertTrue(cambiarRol(lo_web, lc_ente, "CAR2", "9501", "2").contains("No se puede cambiar el rol del usuario porque está asociado a un Ente Autorizador"));
		assertTrue(lo_web.enviar("/UsuarioServlet", "fldAction", "changeState", "fldCodigo", lc_padrino)
				.contains("No se puede inactivar el usuario porque está asociado a un Padrino"));
		assertTrue(lo_web.enviar("/UsuarioServlet", "fldAction", "changeState", "fldCodigo", lc_ente)
				.contains("No se puede inactivar el usuario porque está asociado a un Ente Autorizador"));
		// Role and state are read together to confirm that none of the refused requests wrote
		// anything.
		assertEquals("4 A", AplicacionWeb.valor("SELECT CODIGO_ROL || ' ' || ESTADO FROM USUARIO_MODULO WHERE CODIGO = " + lc_padrino));
		assertEquals("5 A", AplicacionWeb.valor("SELECT CODIGO_ROL || ' ' || ESTADO FROM USUARIO_MODULO WHERE CODIGO = " + lc_ente));
		assertTrue(lo_web.enviar("/UsuarioServlet", "fldAction", "delete", "fldCodigo", lc_ente).contains("no se puede eliminar"));
	}

	@Test
	public void alCambiarDeRolSusNotasAbiertasPasanAOtroAprobadorOANadie() throws Exception {
		// Both active users and the inactive CAA3 are in branch 9502. The note is open at role 3
		// and held by the subgerente.
		String lc_subgerente = usuario("CAA1", 3, "9502", "A");
		String lc_gerente = usuario("CAA2", 6, "9502", "A");
		usuario("CAA3", 6, "9502", "I");
		String lc_instancia = nota("CADENA-0001", "9502", "NULL", 100, "2", 3, lc_subgerente);
		AplicacionWeb lo_web = admin();
		// After the role change, the open instance moves to the active GERENTE of the same branch,
		// not to the inactive CAA3. The role change itself is still saved.
		cambiarRol(lo_web, lc_subgerente, "CAA1", "9502", "2");
		assertEquals(lc_gerente, AplicacionWeb.valor("SELECT CODIGO_USUARIO_ACTUAL FROM INSTANCIA WHERE CODIGO = " + lc_instancia));
		assertEquals("2", AplicacionWeb.valor("SELECT CODIGO_ROL FROM USUARIO_MODULO WHERE CODIGO = " + lc_subgerente));
		// Once the gerente also changes role, no eligible user is left, so the instance is
		// assigned to 0.
		cambiarRol(lo_web, lc_gerente, "CAA2", "9502", "2");
		assertEquals("0", AplicacionWeb.valor("SELECT CODIGO_USUARIO_ACTUAL FROM INSTANCIA WHERE CODIGO = " + lc_instancia));
	}

	@Test
	public void laNotaPasaAlEnteConMontoActivoDeAlMenosElTotal() throws Exception {
		AplicacionWeb.ejecutar("INSERT INTO CONCEPTO (NOMBRE, CODIGO_TEMA_AUTORIZACION) VALUES ('CONCEPTO CADENA', " + tema + ")");
		String lc_concepto = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO CADENA'");
		// Each entry is "MONTO ESTADO"; replacing the space with ", " turns "999.99 'A'" into two
		// SQL values.
		String[] lc_montos = { "999.99 'A'", "5000 'I'", "1000 'A'" };
		String lc_usuario = null;
		for (int i = 0; i < lc_montos.length; i++) {
			// Users CAX0 to CAX2 each get an ente in 9501. After the loop, lc_usuario holds CAX2,
			// whose amount is 1000.
			lc_usuario = usuario("CAX" + i, 5, "9501", "A");
			AplicacionWeb.ejecutar("INSERT INTO MONTO_AUTORIZADO (CODIGO_ENTE_AUTORIZADOR, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO, ESTADO) VALUES ("
					+ ente(lc_usuario, "9501") + ", " + tema + ", " + tipo + ", " + lc_montos[i].replace(" ", ", ") + ")");
		}
		String lc_anterior = usuario("CAX9", 5, "9501", "A");
		// The total is 1000 and CAX9, the current holder, has no ente or amount. CAX0 is active at
		// 999.99, below the total. CAX1 has 5000 but is inactive. CAX2 is active at exactly 1000,
		// so the note must go to CAX2.
		String lc_instancia = nota("CADENA-0002", "9501", lc_concepto, 1000, "3", 5, lc_anterior);
		// Calls the session bean directly to reassign every pending note of the previous holder.
		new NotasContablesSessionAccessBean().reasignarMisPendientes(Integer.parseInt(lc_anterior));
		assertEquals(lc_usuario, AplicacionWeb.valor("SELECT CODIGO_USUARIO_ACTUAL FROM INSTANCIA WHERE CODIGO = " + lc_instancia));
	}
}
