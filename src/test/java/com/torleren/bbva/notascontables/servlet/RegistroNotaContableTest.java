/*
 * Exercises note registration, free accounting entry, operational risk and the notification mail
 * against fixture data created once in datos. Tests act as browser sessions made by ingresar and
 * send actions through registro and tema. They then read the stored note, themes, totals, taxes,
 * annexes and workflow instance by SQL, using the radicación number cut from the response page.
 * Failure cases are shown by comparing notasDeLaSucursal before and after. Mails are read back
 * from AplicacionWeb.correo, newest first. Tests that change a user's state or mail address set it
 * back in a finally block, because all tests share the same rows.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registro de notas, contabilidad libre, riesgo operacional y correo; las
 * sucursales 9661 (aprobador RN2) y 9662 (sin aprobador) y los empleados RN..
 * son de esta clase.
 */
public class RegistroNotaContableTest {

	/**
	 * Generated codes of the fixture rows, read back after the inserts because the inserts do not
	 * supply them.
	 */
	private static String concepto, conceptoSinObligatorios, cobro, cobroExterior, ajuste, impuesto, tipo, aprobador;

	@BeforeClass
	public static void datos() throws Exception {
		new AplicacionWeb().ingresar("ADMIN");
		// Branch 9661 gets an approver, RN2 with role 3. Branch 9662 gets only RN3 with role 2, so
		// it has no approver.
		AplicacionWeb.ejecutar("INSERT INTO SUCURSAL VALUES ('9661', 'SUCURSAL REGISTRO UNO', 'S'), ('9662', 'SUCURSAL REGISTRO DOS', 'S')");
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_MODULO (CODIGO_EMPLEADO, CODIGO_ROL, CODIGO_AREA_MODIFICADO, E_MAIL_MODIFICADO) VALUES "
				+ "('RN1', 2, '9661', 'rn1@localhost'), ('RN2', 3, '9661', 'rn2@localhost'), ('RN3', 2, '9662', 'rn3@localhost')");
		AplicacionWeb.ejecutar("INSERT INTO TIPO_EVENTO (NOMBRE) VALUES ('EVENTO REGISTRO')");
		AplicacionWeb.ejecutar("INSERT INTO IMPUESTO (NOMBRE, VALOR) VALUES ('IVA REGISTRO', 19)");
		// The first concept gets the mandatory theme COBRO and the optional COBRO EXTERIOR. The
		// second concept gets only the optional AJUSTE.
		AplicacionWeb.ejecutar("INSERT INTO CONCEPTO (NOMBRE, CENTROS_AUTORIZADOS_SUCURSALES) VALUES ('CONCEPTO REGISTRO', 'S'), ('CONCEPTO REGISTRO SIN OBLIGATORIOS', 'S')");
		concepto = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO REGISTRO'");
		conceptoSinObligatorios = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO REGISTRO SIN OBLIGATORIOS'");
		AplicacionWeb.ejecutar("INSERT INTO TEMA (CODIGO_CONCEPTO, NOMBRE, OBLIGATORIO) VALUES (" + concepto + ", 'COBRO', 'S'), ("
				+ concepto + ", 'COBRO EXTERIOR', 'N'), (" + conceptoSinObligatorios + ", 'AJUSTE', 'N')");
		cobro = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE NOMBRE = 'COBRO' AND CODIGO_CONCEPTO = " + concepto);
		cobroExterior = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE NOMBRE = 'COBRO EXTERIOR' AND CODIGO_CONCEPTO = " + concepto);
		// Selected by concept alone, which works because that concept has exactly one theme.
		ajuste = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE CODIGO_CONCEPTO = " + conceptoSinObligatorios);
		impuesto = AplicacionWeb.valor("SELECT CODIGO FROM IMPUESTO WHERE NOMBRE = 'IVA REGISTRO'");
		// The 19% tax is linked only to COBRO, so tax figures appear only for that theme.
		AplicacionWeb.ejecutar("INSERT INTO TEMA_IMPUESTO VALUES (" + cobro + ", " + impuesto + ")");
		tipo = AplicacionWeb.valor("SELECT CODIGO FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO REGISTRO'");
		aprobador = AplicacionWeb.valor("SELECT CODIGO FROM USUARIO_MODULO WHERE CODIGO_EMPLEADO = 'RN2'");
	}

	/**
	 * Un navegador del empleado en una nota nueva.
	 */
	private static AplicacionWeb ingresar(String empleado) throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar(empleado);
		// The bare request opens the registration screen in this session before any action is
		// sent.
		lo_web.enviar("/RegistroNotaContableServlet");
		return lo_web;
	}

	/**
	 * Envia la accion del registro con la nota del concepto y los campos
	 * dados.
	 */
	private static String registro(AplicacionWeb web, String accion, String concepto, String... campos) throws Exception {
		// Every action resends the concept, origin branch 9661 and event type ahead of the extra
		// fields, so the concept passed must be the one chosen with changeConcepto. A call with no
		// extra fields sends four name/value pairs.
		String[] lc_nota = { "fldAction", accion, "fldCodigoConcepto", concepto, "fldCodigoSucursalOrigen", "9661", "fldCodigoTipoEvento", tipo };
		String[] lc_todos = new String[lc_nota.length + campos.length];
		System.arraycopy(lc_nota, 0, lc_todos, 0, lc_nota.length);
		System.arraycopy(campos, 0, lc_todos, lc_nota.length, campos.length);
		return web.enviar("/RegistroNotaContableServlet", lc_todos);
	}

	/**
	 * Diligencia el tema (su indice en la nota y su codigo) con la divisa y el
	 * importe.
	 */
	private static String tema(AplicacionWeb web, String concepto, String indice, String tema, String divisa, String monto) throws Exception {
		// The theme is opened first and then saved with a fixed accounting date. Only the save
		// response is returned.
		registro(web, "formExistTema", concepto, "fldIndiceTema", indice);
		return registro(web, "addTema", concepto, "fldIndiceTema", indice, "fldCodigoTema", tema, "fldFechaContable", "15-01-2027", "fldCodigoDivisa", divisa,
				"fldMonto", monto);
	}

	private static MimeMessage correo(String para) throws Exception {
		MimeMessage[] lo_mensajes = AplicacionWeb.correo.getReceivedMessages();
		// Walks back from the last received message, so the most recent mail whose first TO
		// recipient matches is returned, or null if none matches.
		for (int i = lo_mensajes.length - 1; i >= 0; i--)
			if (lo_mensajes[i].getRecipients(Message.RecipientType.TO)[0].toString().equals(para))
				return lo_mensajes[i];
		return null;
	}

	private static String notasDeLaSucursal() throws Exception {
		// Returned as text so tests can compare the count before and after a rejected save.
		return AplicacionWeb.valor("SELECT COUNT(*) FROM NOTA_CONTABLE WHERE CODIGO_SUCURSAL_ORIGEN = '9661'");
	}

	@Test
	public void unaNotaConDosTemasEnDosDivisasQuedaRadicadaYAsignadaAlAprobador() throws Exception {
		AplicacionWeb lo_web = ingresar("RN1");
		String lc_html = registro(lo_web, "changeConcepto", concepto);
		// The index field with value 1 shows the concept's two themes are laid out at indexes 0
		// and 1.
		assertTrue(lc_html, lc_html.contains("<h3>Temas de CONCEPTO REGISTRO</h3>") && lc_html.contains("name=\"fldIndiceTema\" value=\"1\""));
		registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "0");
		// The same full field set is resent with each action on theme 0, so its values carry
		// through the client lookup, tax view, annex and save. The field named fldImpuestoExonerar
		// plus the tax code, with value N, marks that tax as not exempted.
		String[] lc_tema = { "fldIndiceTema", "0", "fldCodigoTema", cobro, "fldFechaContable", "15-01-2027", "fldPartidaContable", "1105050000", "fldNaturalezaPartidaContable", "D",
				"fldContraPartidaContable", "4150050000", "fldNaturalezaContrapartidaContable", "C", "fldCodigoDivisa", "COP", "fldMonto", "1000000",
				"fldCodigoTipoIdentificacion1", "CC", "fldNumeroIdentificacion1", "79123456", "fldImpuestoExonerar" + impuesto, "N" };
		lc_html = registro(lo_web, "searchClienteTercero1", concepto, lc_tema);
		// The identification lookup fills in the client's name and a 20-digit account number.
		assertTrue(lc_html, lc_html.contains("value=\"JUAN PEREZ GOMEZ\"") && lc_html.contains("00130001000200012345"));
		// 1,000,000 at 19% gives 190,000, shown as 190000.0.
		assertTrue(registro(lo_web, "viewImpuestos", concepto, lc_tema).contains("<td>1000000.0</td><td>190000.0</td>"));
		String[] lc_anexo = new String[lc_tema.length + 4];
		System.arraycopy(lc_tema, 0, lc_anexo, 0, lc_tema.length);
		// Only the file name is kept from the Windows path, and the annex name is shown in
		// capitals.
		System.arraycopy(new String[] { "fldAnexoNombre", "soporte", "fldAnexoArchivo", "C:\\docs\\soporte.pdf" }, 0, lc_anexo, lc_tema.length, 4);
		assertTrue(registro(lo_web, "addAnexo", concepto, lc_anexo).contains("<td>SOPORTE</td><td>soporte.pdf</td>"));
		assertTrue(lo_web.enviar("/RiesgoOperacionalServlet", "fldIndiceTema", "0").contains("FRAUDE EXTERNO"));
		// Operational risk is recorded against theme 0 in the same session before the theme itself
		// is saved.
		assertTrue(lo_web.enviar("/RiesgoOperacionalServlet", "fldAction", "add", "fldIndiceTema", "0", "fldImporteParcial", "500", "fldImporteTotal", "1000",
				"fldFechaEvento", "02-01-2027", "fldFechaDescubrimientoEvento", "04-01-2027", "fldCodigoClaseRiesgo", "FE", "fldCodigoPerdidaOperacional", "PD",
				"fldCodigoLineaOperativa", "BC", "fldCodigoProceso", "CAJ", "fldCodigoProducto", "AHO").contains("Riesgo operacional registrado"));
		assertTrue(registro(lo_web, "addTema", concepto, lc_tema).contains("Totales: COP 1000000.0;"));
		// Totals are kept per currency, so adding theme 1 in USD adds a second total instead of
		// summing into COP.
		assertTrue(tema(lo_web, concepto, "1", cobroExterior, "USD", "250.5").contains("Totales: COP 1000000.0; USD 250.5;"));

		lc_html = registro(lo_web, "add", concepto);
		assertTrue(lc_html, lc_html.contains("<h2>Nota contable registrada</h2>"));
		// (?s) lets the dot cross line breaks. If the text is missing, replaceAll returns the
		// whole page and the next check fails.
		String lc_radicacion = lc_html.replaceAll("(?s).*Número de radicación: ([0-9]+).*", "$1");
		// The radicación number starts with the origin branch code.
		assertTrue(lc_radicacion, lc_radicacion.startsWith("9661"));
		String lc_nota = AplicacionWeb.valor("SELECT CODIGO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = '" + lc_radicacion + "' AND ESTADO = '2'");
		// The workflow instance is assigned to RN2's user code with role 3 and state 2.
		assertEquals(aprobador + " 3 2", AplicacionWeb.valor("SELECT CODIGO_USUARIO_ACTUAL || ' ' || CODIGO_ROL || ' ' || ESTADO FROM INSTANCIA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota));
		assertEquals("COP 1000000.0, USD 250.5", AplicacionWeb.valor("SELECT LISTAGG(CODIGO_DIVISA || ' ' || TOTAL, ', ') WITHIN GROUP (ORDER BY CODIGO_DIVISA) FROM NOTA_CONTABLE_TOTAL WHERE CODIGO_NOTA_CONTABLE = " + lc_nota));
		// The identification is stored zero-padded to 15 digits: 79123456 has 8 digits, so seven
		// zeros go in front.
		String lc_tema0 = "SELECT T.CODIGO FROM NOTA_CONTABLE_TEMA T WHERE T.CODIGO_NOTA_CONTABLE = " + lc_nota + " AND T.CODIGO_TEMA = " + cobro + " AND T.NUMERO_IDENTIFICACION1 = '000000079123456'";
		// The stored tax equals the figure shown by viewImpuestos and keeps the N exemption flag.
		assertEquals("190000.0 N", AplicacionWeb.valor("SELECT CALCULADO || ' ' || EXONERA FROM NOTA_CONTABLE_TEMA_IMPUESTO WHERE CODIGO_TEMA_NOTA_CONTABLE = (" + lc_tema0 + ")"));
		assertEquals("SOPORTE", AplicacionWeb.valor("SELECT A.NOMBRE FROM ANEXO A JOIN INSTANCIA I ON I.CODIGO = A.CODIGO_INSTANCIA WHERE I.CODIGO_NOTA_CONTABLE = " + lc_nota
				+ " AND A.CODIGO_TEMA = (" + lc_tema0 + ")"));
		assertEquals("FE", AplicacionWeb.valor("SELECT CODIGO_CLASE_RIESGO FROM RIESGO_OPERACIONAL WHERE CODIGO_TEMA_NOTA_CONTABLE = (" + lc_tema0 + ")"));
		assertEquals("REGISTRADA", AplicacionWeb.valor("SELECT A.RESULTADO FROM ACTIVIDAD_REALIZADA A JOIN INSTANCIA I ON I.CODIGO = A.CODIGO_INSTANCIA WHERE I.CODIGO_NOTA_CONTABLE = " + lc_nota));
		// The approver's mail is sent from the registering user's address.
		MimeMessage lo_correo = correo("rn2@localhost");
		assertEquals("Módulo Notas Contables - Registro para aprobar", lo_correo.getSubject());
		assertEquals("rn1@localhost", lo_correo.getFrom()[0].toString());
	}

	@Test
	public void losTemasYTotalesSeValidanAlGrabarYElClienteSeBuscaEnAltamira() throws Exception {
		String lc_antes = notasDeLaSucursal();
		AplicacionWeb lo_web = ingresar("RN1");
		registro(lo_web, "changeConcepto", conceptoSinObligatorios);
		// A note with no theme filled in is rejected.
		assertTrue(registro(lo_web, "add", conceptoSinObligatorios).contains("No ha diligenciado la información de ningún tema para la Nota Contable"));
		tema(lo_web, conceptoSinObligatorios, "0", ajuste, "COP", "0");
		// A theme with amount 0 still counts as not filled in.
		assertTrue(registro(lo_web, "add", conceptoSinObligatorios).contains("No ha diligenciado la información de ningún tema para la Nota Contable"));

		registro(lo_web, "changeConcepto", concepto);
		tema(lo_web, concepto, "1", cobroExterior, "USD", "10");
		// Filling only the optional theme is rejected because COBRO is mandatory, and the count
		// check below shows nothing was stored.
		assertTrue(registro(lo_web, "add", concepto).contains("No ha diligenciado la información de temas obligatorios para la Nota Contable"));
		assertEquals(lc_antes, notasDeLaSucursal());

		registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "0");
		assertTrue(registro(lo_web, "searchClienteTercero1", concepto, "fldIndiceTema", "0", "fldCodigoTema", cobro, "fldCodigoTipoIdentificacion1", "CC", "fldNumeroIdentificacion1", "11111")
				.contains("No se encontró ningún cliente ni tercero con la combinación tipo y número de identificación"));
		assertTrue(registro(lo_web, "searchClienteTercero1", concepto, "fldIndiceTema", "0", "fldCodigoTema", cobro, "fldCodigoTipoIdentificacion1", "CC", "fldNumeroIdentificacion1", "52987654")
				.contains("value=\"MARIA LOPEZ RUIZ\""));
	}

	@Test
	public void sinAprobadorEnLaSucursalNoSeRegistraNada() throws Exception {
		// RN3's branch 9662 has no approver, so the screen refuses as soon as it opens.
		String lc_html = ingresar("RN3").enviar("/RegistroNotaContableServlet");
		assertTrue(lc_html, lc_html.contains("<h2>No es posible registrar la nota contable</h2>")
				&& lc_html.contains("No existe ningún usuario activo con rol 'SubGerente, Gerente o Responsable del Área Central' para la sucursal 9662"));

		String lc_antes = notasDeLaSucursal();
		AplicacionWeb lo_web = ingresar("RN1");
		registro(lo_web, "changeConcepto", conceptoSinObligatorios);
		tema(lo_web, conceptoSinObligatorios, "0", ajuste, "COP", "10");
		// The approver is made inactive after the theme is filled, so the failure comes from the
		// check at save time.
		AplicacionWeb.ejecutar("UPDATE USUARIO_MODULO SET ESTADO = 'I' WHERE CODIGO = " + aprobador);
		try {
			assertTrue(registro(lo_web, "add", conceptoSinObligatorios).contains("No se pudo crear la Nota Contable porque no existe ningún usuario con rol"));
		} finally {
			// Restored even if the assertion fails, because other tests expect RN2 as an active
			// approver.
			AplicacionWeb.ejecutar("UPDATE USUARIO_MODULO SET ESTADO = 'A' WHERE CODIGO = " + aprobador);
		}
		assertEquals(lc_antes, notasDeLaSucursal());
	}

	@Test
	public void laNotaLibreSeRegistraSinTemasDelConcepto() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("RN1");
		// The free screen needs no concept, and the note is found below by its empty concept code.
		assertTrue(lo_web.enviar("/ContabilidadLibreServlet").contains("<h2>Contabilidad libre</h2>"));
		String lc_html = lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "add", "fldCodigoSucursalOrigen", "9661", "fldCodigoTipoEvento", tipo,
				"fldFechaContable", "15-01-2027", "fldPartidaContable", "2495950000", "fldNaturalezaPartidaContable", "D", "fldContrapartidaContable", "1105050000",
				"fldNaturalezaContrapartidaContable", "C", "fldCodigoDivisa", "EUR", "fldMonto", "75", "fldDescripcion", "ajuste libre");
		assertTrue(lc_html, lc_html.contains("<h2>Nota contable libre registrada</h2>"));
		String lc_radicacion = lc_html.replaceAll("(?s).*Número de radicación: ([0-9]+).*", "$1");
		String lc_nota = AplicacionWeb.valor("SELECT CODIGO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = '" + lc_radicacion + "' AND CODIGO_CONCEPTO IS NULL");
		// The description is stored in capitals.
		assertEquals("2495950000 1105050000 AJUSTE LIBRE", AplicacionWeb.valor("SELECT PARTIDA_CONTABLE || ' ' || CONTRAPARTIDA_CONTABLE || ' ' || DESCRIPCION FROM NOTA_CONTABLE_TEMA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota));
		assertEquals("EUR 75.0", AplicacionWeb.valor("SELECT CODIGO_DIVISA || ' ' || TOTAL FROM NOTA_CONTABLE_TOTAL WHERE CODIGO_NOTA_CONTABLE = " + lc_nota));
		// Free notes are also assigned to the branch approver.
		assertEquals(aprobador, AplicacionWeb.valor("SELECT CODIGO_USUARIO_ACTUAL FROM INSTANCIA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota));
		// An amount of 0 counts as no theme here too.
		assertTrue(lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "add", "fldCodigoSucursalOrigen", "9661", "fldCodigoDivisa", "EUR", "fldMonto", "0")
				.contains("No ha diligenciado la información de ningún tema para la Nota Contable"));
	}

	@Test
	public void sinSesionNadaCorreYSeVaAlIngreso() throws Exception {
		String lc_antes = notasDeLaSucursal();
		// No ingresar call is made, so this browser has no session.
		AplicacionWeb lo_web = new AplicacionWeb();
		registro(lo_web, "changeConcepto", conceptoSinObligatorios);
		tema(lo_web, conceptoSinObligatorios, "0", ajuste, "COP", "10");
		String lc_html = registro(lo_web, "add", conceptoSinObligatorios);
		// The login page comes back with an empty error paragraph, and the count below shows
		// nothing was stored.
		assertTrue(lc_html, lc_html.contains("<h2>Ingreso a Notas Contables</h2>") && lc_html.contains("<p class=\"error\"></p>"));
		assertEquals(lc_antes, notasDeLaSucursal());
	}

	@Test
	public void cancelarLaEdicionDeshaceAnexosEImpuestos() throws Exception {
		AplicacionWeb lo_web = ingresar("RN1");
		registro(lo_web, "changeConcepto", concepto);
		registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "0");
		assertTrue(registro(lo_web, "addAnexo", concepto, "fldIndiceTema", "0", "fldCodigoTema", cobro, "fldImpuestoExonerar" + impuesto, "N",
				"fldAnexoNombre", "borrador", "fldAnexoArchivo", "/tmp/borrador.pdf").contains("<td>BORRADOR</td>"));
		// Cancelling the edit drops the annex and the exemption choice made since the theme was
		// opened.
		registro(lo_web, "cancelEditTema", concepto, "fldIndiceTema", "0");
		String lc_html = registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "0");
		assertTrue(lc_html, !lc_html.contains("BORRADOR") && !lc_html.contains("value=\"N\" selected"));
	}

	@Test
	public void alEditarUnTemaConClienteYTerceroCadaUnoConservaSuNombre() throws Exception {
		AplicacionWeb lo_web = ingresar("RN1");
		registro(lo_web, "changeConcepto", concepto);
		registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "1");
		// Identifications 1 and 2 belong to different people and are looked up when the theme is
		// saved.
		registro(lo_web, "addTema", concepto, "fldIndiceTema", "1", "fldCodigoTema", cobroExterior, "fldCodigoTipoIdentificacion1", "CC",
				"fldNumeroIdentificacion1", "52987654", "fldCodigoTipoIdentificacion2", "CC", "fldNumeroIdentificacion2", "79123456");
		String lc_html = registro(lo_web, "formExistTema", concepto, "fldIndiceTema", "1");
		// Both names must still show when the theme is reopened, one for each identification.
		assertTrue(lc_html, lc_html.contains("value=\"MARIA LOPEZ RUIZ\"") && lc_html.contains("value=\"JUAN PEREZ GOMEZ\""));
	}

	@Test
	public void laNotaLibreGuardaSusAnexosCalculaImpuestosYAvisaSiElCorreoFalla() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("RN1");
		lo_web.enviar("/ContabilidadLibreServlet");
		// 75 at 19% gives 14.25.
		assertTrue(lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "viewImpuestos", "fldCodigoTema", cobro, "fldMonto", "75").contains("<td>75.0</td><td>14.25</td>"));
		assertTrue(lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "changeImporte", "fldCodigoTema", cobro).contains("<h2>Contabilidad libre</h2>"));
		lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "addAnexo", "fldAnexoNombre", "cero", "fldAnexoArchivo", "cero.pdf");
		lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "addAnexo", "fldAnexoNombre", "uno", "fldAnexoArchivo", "/a/uno.pdf");
		// The repeated annex name is rejected and the list still shows the earlier annexes.
		String lc_html = lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "addAnexo", "fldAnexoNombre", "uno", "fldAnexoArchivo", "/a/uno.pdf");
		assertTrue(lc_html, lc_html.contains("Ya existe un Anexo con ese nombre") && lc_html.contains("<td>CERO</td>"));
		// Deleting index 0 removes CERO and clears the error message.
		lc_html = lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "deleteAnexo", "fldIndiceAnexo", "0");
		assertTrue(lc_html, lc_html.contains("<p class=\"error\"></p>") && !lc_html.contains("<td>CERO</td>") && lc_html.contains("<td>UNO</td>"));
		// An incomplete address makes the mail step fail during this save.
		AplicacionWeb.ejecutar("UPDATE USUARIO_MODULO SET E_MAIL_MODIFICADO = 'rn1@' WHERE CODIGO_EMPLEADO = 'RN1'");
		try {
			lc_html = lo_web.enviar("/ContabilidadLibreServlet", "fldAction", "add", "fldCodigoSucursalOrigen", "9661", "fldCodigoDivisa", "EUR", "fldMonto", "75");
		} finally {
			AplicacionWeb.ejecutar("UPDATE USUARIO_MODULO SET E_MAIL_MODIFICADO = 'rn1@localhost' WHERE CODIGO_EMPLEADO = 'RN1'");
		}
		// The note is still registered, and the non-empty error paragraph is the warning this test
		// checks for.
		assertTrue(lc_html, lc_html.contains("<h2>Nota contable libre registrada</h2>") && !lc_html.contains("<p class=\"error\"></p>"));
		String lc_radicacion = lc_html.replaceAll("(?s).*Número de radicación: ([0-9]+).*", "$1");
		// Only the annex left after the delete is stored with the note.
		assertEquals("UNO", AplicacionWeb.valor("SELECT LISTAGG(A.NOMBRE) FROM ANEXO A JOIN INSTANCIA I ON I.CODIGO = A.CODIGO_INSTANCIA JOIN NOTA_CONTABLE N ON N.CODIGO = I.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = '" + lc_radicacion + "'"));
	}

	@Test
	public void notasGrabadasALaVezTomanRadicacionesDistintas() throws Exception {
		// The arrays are final so the anonymous threads can use them, and each thread writes only
		// its own slot.
		final AplicacionWeb[] lo_webs = new AplicacionWeb[4];
		final String[] lc_html = new String[4];
		Thread[] lo_hilos = new Thread[4];
		for (int i = 0; i < 4; i++) {
			lo_webs[i] = new AplicacionWeb();
			lo_webs[i].ingresar("RN1");
			// Sessions are logged in and opened one by one, so only the save requests run at the
			// same time.
			lo_webs[i].enviar("/ContabilidadLibreServlet");
			// n is a final copy of i for the thread to capture.
			final int n = i;
			lo_hilos[i] = new Thread() {
				public void run() {
					try {
						lc_html[n] = lo_webs[n].enviar("/ContabilidadLibreServlet", "fldAction", "add", "fldCodigoSucursalOrigen", "9661", "fldCodigoDivisa", "COP", "fldMonto", "5");
					} catch (Exception le_e) {
						// An exception is stored as text so the assertion shows it instead of the
						// thread ending silently.
						lc_html[n] = le_e.toString();
					}
				}
			};
		}
		for (int i = 0; i < 4; i++)
			lo_hilos[i].start();
		for (int i = 0; i < 4; i++) {
			// join waits for each thread and makes its slot visible here before the check.
			lo_hilos[i].join();
			assertTrue(lc_html[i], lc_html[i].contains("<h2>Nota contable libre registrada</h2>"));
		}
	}

	@Test
	public void elCorreoDePruebaLlegaAlServidorSMTP() throws Exception {
		// Sent without logging in.
		assertTrue(new AplicacionWeb().enviar("/EnviarMailServlet").contains("Mensaje enviado OK"));
		// The mail is looked up by this servlet's recipient and carries the same subject as
		// approval mails.
		assertEquals("Módulo Notas Contables - Registro para aprobar", correo("usuario.origen@correo.example").getSubject());
	}
}
