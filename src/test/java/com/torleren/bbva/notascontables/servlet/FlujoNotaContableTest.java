/*
 * Integration tests for a note's workflow: the approval chain, rejection and resend, theme edits
 * saved through approval, annulment, unassigned notes with observations and attachments, and the
 * user load page. datos runs once for the class and seeds two sucursales, an analysis unit, an
 * authorization theme and event, a return cause, a tax, four users, an authorizing entity with its
 * limit, a general limit for role 3, a padrino, and two concepts with one theme each. The
 * generated codes go into static fields that every test reads. Each test seeds its own note with
 * nota, acts through the servlets as the user who holds it, and checks the instance with paso, the
 * mails with correos and stored rows with valor.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * El flujo de una nota por Mis pendientes, Anular, Notas sin asignar y la
 * carga de los usuarios; las sucursales 9701 y 9702, los empleados FL.. y
 * las radicaciones FLUJO-.. son de esta clase.
 */
public class FlujoNotaContableTest {

	/**
	 * Generated codes are kept as strings because they are pasted into SQL and form values. datos
	 * fills them once and the tests share them, each test using its own radicación so their notes
	 * do not collide.
	 */
	private static String autor, subgerente, ente, padrino, completo, simple, tema, impuesto, causal;

	@BeforeClass
	public static void datos() throws Exception {
		// Logging in comes before any SQL here, as in the other test class.
		new AplicacionWeb().ingresar("ADMIN");
		// Branch 9702 is used only by the unassigned-note test.
		AplicacionWeb.ejecutar("INSERT INTO SUCURSAL VALUES ('9701', 'SUCURSAL FLUJO', 'S'), ('9702', 'SUCURSAL FLUJO DOS', 'S')");
		AplicacionWeb.ejecutar("INSERT INTO UNIDAD_ANALISIS (CODIGO_SUCURSAL) VALUES ('9701')");
		AplicacionWeb.ejecutar("INSERT INTO TEMA_AUTORIZACION (NOMBRE) VALUES ('TEMA FLUJO')");
		AplicacionWeb.ejecutar("INSERT INTO TIPO_EVENTO (NOMBRE) VALUES ('EVENTO FLUJO')");
		AplicacionWeb.ejecutar("INSERT INTO CAUSAL_DEVOLUCION (NOMBRE) VALUES ('FALTA SOPORTE FLUJO')");
		AplicacionWeb.ejecutar("INSERT INTO IMPUESTO (NOMBRE, VALOR) VALUES ('IVA FLUJO', 19)");
		// The unit, theme and event codes are needed only inside datos, so they stay local.
		String lc_unidad = AplicacionWeb.valor("SELECT CODIGO FROM UNIDAD_ANALISIS WHERE CODIGO_SUCURSAL = '9701'");
		String lc_tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA_AUTORIZACION WHERE NOMBRE = 'TEMA FLUJO'");
		String lc_tipo = AplicacionWeb.valor("SELECT CODIGO FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO FLUJO'");
		causal = AplicacionWeb.valor("SELECT CODIGO FROM CAUSAL_DEVOLUCION WHERE NOMBRE = 'FALTA SOPORTE FLUJO'");
		impuesto = AplicacionWeb.valor("SELECT CODIGO FROM IMPUESTO WHERE NOMBRE = 'IVA FLUJO'");
		// FLA, FLS, FLE and FLP are the employee codes the tests log in with. Their roles are 2,
		// 3, 5 and 4 in that order, all in 9701.
		autor = usuario("FLA", 2, "9701");
		subgerente = usuario("FLS", 3, "9701");
		ente = usuario("FLE", 5, "9701");
		padrino = usuario("FLP", 4, "9701");
		// FLE becomes the authorizing entity for 9701, allowed up to 5000 for this theme and event
		// type.
		AplicacionWeb.ejecutar("INSERT INTO ENTE_AUTORIZADOR (CODIGO_USUARIO_MODULO, CODIGO_SUCURSAL) VALUES (" + ente + ", '9701')");
		AplicacionWeb.ejecutar("INSERT INTO MONTO_AUTORIZADO (CODIGO_ENTE_AUTORIZADOR, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO) VALUES ("
				+ AplicacionWeb.valor("SELECT CODIGO FROM ENTE_AUTORIZADOR WHERE CODIGO_USUARIO_MODULO = " + ente) + ", " + lc_tema + ", " + lc_tipo + ", 5000)");
		// Role 3 may approve up to 1000 by itself. In the tests, a 2000 note approved by FLS goes
		// on to FLE, while a 9000 note is over FLE's 5000 as well.
		AplicacionWeb.ejecutar("INSERT INTO MONTO_AUTORIZADO_GENERAL (CODIGO_ROL, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO) VALUES (3, "
				+ lc_tema + ", " + lc_tipo + ", 1000)");
		// The padrino is tied to the analysis unit of 9701, which the complete concept also names.
		AplicacionWeb.ejecutar("INSERT INTO PADRINO (CODIGO_USUARIO, CODIGO_UNIDAD_ANALISIS) VALUES (" + padrino + ", " + lc_unidad + ")");
		// The complete concept carries the authorization theme, the unit and visto bueno 'S', and
		// in the tests it runs through entity and padrino. The simple one has none of these and
		// goes from the first approval straight to precierre.
		AplicacionWeb.ejecutar("INSERT INTO CONCEPTO (NOMBRE, CODIGO_TEMA_AUTORIZACION, CODIGO_UNIDAD_ANALISIS, VISTO_BUENO_ANALISIS) VALUES ('CONCEPTO FLUJO COMPLETO', "
				+ lc_tema + ", " + lc_unidad + ", 'S'), ('CONCEPTO FLUJO SIMPLE', NULL, NULL, 'N')");
		completo = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO FLUJO COMPLETO'");
		simple = AplicacionWeb.valor("SELECT CODIGO FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO FLUJO SIMPLE'");
		// Gives both concepts a theme with the same name. The lookup below picks the one under the
		// simple concept, its only theme.
		AplicacionWeb.ejecutar("INSERT INTO TEMA (CODIGO_CONCEPTO, NOMBRE, PARTIDA_CONTABLE, NATURALEZA1, CONTRA_PARTIDA_CONTABLE, NATURALEZA2, TIPO_DIVISA) VALUES ("
				+ completo + ", 'TEMA FLUJO UNO', '1105050000', 'D', '2495950000', 'C', 'L'), (" + simple + ", 'TEMA FLUJO UNO', '1105050000', 'D', '2495950000', 'C', 'L')");
		tema = AplicacionWeb.valor("SELECT CODIGO FROM TEMA WHERE CODIGO_CONCEPTO = " + simple);
		// Only the simple concept's theme carries the IVA, so the edit test computes tax on it.
		AplicacionWeb.ejecutar("INSERT INTO TEMA_IMPUESTO VALUES (" + tema + ", " + impuesto + ")");
	}

	private static String usuario(String empleado, int rol, String sucursal) throws Exception {
		// The mail address is the employee code lower-cased at localhost, so FLS gives
		// fls@localhost, which correos matches. The code is read back by employee code, so each
		// employee code must be new.
		AplicacionWeb.ejecutar("INSERT INTO USUARIO_MODULO (CODIGO_EMPLEADO, CODIGO_ROL, CODIGO_AREA_MODIFICADO, E_MAIL_MODIFICADO) VALUES ('"
				+ empleado + "', " + rol + ", '" + sucursal + "', '" + empleado.toLowerCase() + "@localhost')");
		return AplicacionWeb.valor("SELECT CODIGO FROM USUARIO_MODULO WHERE CODIGO_EMPLEADO = '" + empleado + "'");
	}

	/**
	 * Nota "R" del autor registrada en la sucursal 9701 (estado "2", paso 3,
	 * asignada al aprobador dado) con su tema del concepto por el total, su
	 * total, su instancia y su primera actividad; retorna la instancia.
	 */
	private static String nota(String radicacion, String concepto, double total, String aprobador) throws Exception {
		// Every note starts in state 2 from branch 9701 by the author, whatever the concept.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE (NUMERO_RADICACION, CODIGO_CONCEPTO, CODIGO_SUCURSAL_ORIGEN, CODIGO_TIPO_EVENTO, ESTADO, FECHA_HORA_REGISTRO, CODIGO_USUARIO) "
				+ "SELECT '" + radicacion + "', " + concepto + ", '9701', CODIGO, '2', '2026-02-02 09:00:00', " + autor + " FROM TIPO_EVENTO WHERE NOMBRE = 'EVENTO FLUJO'");
		String lc_nota = AplicacionWeb.valor("SELECT CODIGO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = '" + radicacion + "'");
		// Inserts one theme row per theme of the concept. Each concept has one, so the note gets a
		// single line for the full total, debit on 1105050000 and credit on 2495950000.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TEMA (CODIGO_NOTA_CONTABLE, CODIGO_TEMA, FECHA_CONTABLE, PARTIDA_CONTABLE, NATURALEZA_PARTIDA_CONTABLE, "
				+ "CONTRAPARTIDA_CONTABLE, NATURALEZA_CONTRAPARTIDA_CONTABLE, CODIGO_DIVISA, MONTO, DESCRIPCION) SELECT " + lc_nota + ", CODIGO, DATE '2026-02-02', "
				+ "'1105050000', 'D', '2495950000', 'C', 'COP', " + total + ", 'NOTA " + radicacion + "' FROM TEMA WHERE CODIGO_CONCEPTO = " + concepto);
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TOTAL VALUES (" + lc_nota + ", 'COP', " + total + ")");
		// The instance starts in state 2 with role 3 and the given approver. Passing "0" leaves it
		// without an assignee, as the no-session test does.
		AplicacionWeb.ejecutar("INSERT INTO INSTANCIA (CODIGO_NOTA_CONTABLE, CODIGO_USUARIO_ACTUAL, CODIGO_ROL, ESTADO, FECHA_HORA_CREACION) VALUES ("
				+ lc_nota + ", " + aprobador + ", 3, '2', '2026-02-02 09:00:00')");
		String lc_instancia = AplicacionWeb.valor("SELECT CODIGO FROM INSTANCIA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota);
		// Writes the first history entry, REGISTRADA in state 2 by the author, which the history
		// checks expect at the top.
		AplicacionWeb.ejecutar("INSERT INTO ACTIVIDAD_REALIZADA (CODIGO_INSTANCIA, CODIGO_USUARIO, FECHA_HORA, ESTADO, RESULTADO) VALUES ("
				+ lc_instancia + ", " + autor + ", '2026-02-02 09:00:00', '2', 'REGISTRADA')");
		return lc_instancia;
	}

	private static AplicacionWeb ingresar(String empleado) throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar(empleado);
		return lo_web;
	}

	/**
	 * Estado, usuario asignado y rol del paso de la instancia.
	 */
	private static String paso(String instancia) throws Exception {
		// Returns a string such as "2 15 3" for state 2, user 15, role 3. After precierre or
		// annulment the tests read user and role as 0.
		return AplicacionWeb.valor("SELECT ESTADO || ' ' || CODIGO_USUARIO_ACTUAL || ' ' || CODIGO_ROL FROM INSTANCIA WHERE CODIGO = " + instancia);
	}

	private static int correos(String para, String asunto) throws Exception {
		// Mails captured by AplicacionWeb.correo build up across the tests of this class and are
		// never cleared, so callers filter by recipient and subject ending.
		MimeMessage[] lo_correos = AplicacionWeb.correo.getReceivedMessages();
		int li_cuenta = 0;
		for (int i = 0; i < lo_correos.length; i++)
			if (lo_correos[i].getAllRecipients()[0].toString().equals(para) && lo_correos[i].getSubject().endsWith(asunto))
				li_cuenta++;
		return li_cuenta;
	}

	/**
	 * Abre la nota en Mis pendientes y la aprueba; retorna la lista que llega.
	 */
	private static String aprobar(AplicacionWeb web, String instancia) throws Exception {
		// Opens the note first, as a user would, then sends the approval for the same instance.
		web.enviar("/MisPendientesServlet", "fldAction", "formExist", "fldCodigo", instancia);
		return web.enviar("/MisPendientesServlet", "fldAction", "aprobar", "fldCodigo", instancia);
	}

	private static String[] concatenar(String[] campos, String nombre, String valor) {
		// Copies the array and appends one name/value pair, so one theme form can be sent with
		// different fldAction values.
		String[] lc_campos = new String[campos.length + 2];
		System.arraycopy(campos, 0, lc_campos, 0, campos.length);
		lc_campos[campos.length] = nombre;
		lc_campos[campos.length + 1] = valor;
		return lc_campos;
	}

	// Mis pendientes: aprobar, rechazar, editar temas, historia

	@Test
	public void laNotaPasaPorAprobadorEnteYPadrinoHastaElPrecierreConCorreoEHistoria() throws Exception {
		String lc_instancia = nota("FLUJO-0001", completo, 2000, subgerente);
		AplicacionWeb lo_web = ingresar("FLS");
		String lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "list");
		assertTrue(lc_html, lc_html.contains("<td>FLUJO-0001</td>"));
		lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		// Amounts show with a dot for thousands and a comma for decimals, so 2000 appears as
		// 2.000,00. The form also lists the return causes and has the approve button.
		assertTrue(lc_html, lc_html.contains("Radicación: FLUJO-0001") && lc_html.contains("CONCEPTO FLUJO COMPLETO") && lc_html.contains("TEMA FLUJO UNO")
				&& lc_html.contains("2.000,00") && lc_html.contains("FALTA SOPORTE FLUJO") && lc_html.contains("value=\"aprobar\""));
		lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "aprobar", "fldCodigo", lc_instancia);
		assertFalse(lc_html, lc_html.contains("FLUJO-0001"));
		// 2000 is above role 3's limit of 1000, so the instance goes to FLE with role 5 in state
		// 3, and FLE gets a mail.
		assertEquals("3 " + ente + " 5", paso(lc_instancia));
		assertEquals(1, correos("fle@localhost", "Registro para aprobar"));

		// FLE approves within its 5000 limit, and the padrino takes the next step with role 4.
		assertTrue(aprobar(ingresar("FLE"), lc_instancia).contains("<h2>Mis pendientes</h2>"));
		assertEquals("3 " + padrino + " 4", paso(lc_instancia));
		assertEquals(1, correos("flp@localhost", "Registro para aprobar"));

		lo_web = ingresar("FLP");
		lc_html = aprobar(lo_web, lc_instancia);
		// The padrino's approval ends the chain: the error paragraph is empty and the note leaves
		// the list.
		assertTrue(lc_html, lc_html.contains("<p class=\"error\"></p>") && !lc_html.contains("FLUJO-0001"));
		// The instance is in precierre with no user or role, and the note's state matches it.
		assertEquals("4 0 0", paso(lc_instancia));
		assertEquals("4", AplicacionWeb.valor("SELECT N.ESTADO FROM NOTA_CONTABLE N JOIN INSTANCIA I ON I.CODIGO_NOTA_CONTABLE = N.CODIGO WHERE I.CODIGO = " + lc_instancia));

		lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "viewDetail", "fldCodigo", lc_instancia);
		// The history rows are found by their text and must appear in order: registration, then
		// the approvals of FLS, FLE and FLP, each shown with user code and employee code.
		int li_registro = lc_html.indexOf("<td>2</td><td>REGISTRADA</td>");
		int li_aprobador = lc_html.indexOf(subgerente + " FLS</td><td>3</td><td>APROBADA</td>");
		int li_ente = lc_html.indexOf(ente + " FLE</td><td>3</td><td>APROBADA</td>");
		int li_padrino = lc_html.indexOf(padrino + " FLP</td><td>4</td><td>APROBADA</td>");
		assertTrue(lc_html, li_registro > 0 && li_registro < li_aprobador && li_aprobador < li_ente && li_ente < li_padrino);
	}

	@Test
	public void elRechazoDevuelveLaNotaAlAutorConLaCausalYElAutorLaReenvia() throws Exception {
		String lc_instancia = nota("FLUJO-0002", simple, 100, subgerente);
		AplicacionWeb lo_web = ingresar("FLS");
		lo_web.enviar("/MisPendientesServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		// Rejection needs a return cause code.
		lo_web.enviar("/MisPendientesServlet", "fldAction", "rechazar", "fldCodigo", lc_instancia, "fldCodigoCausalDevolucion", causal);
		// The note goes back to the author in state 1 with role 0, and the author gets a "Registro
		// rechazado" mail.
		assertEquals("1 " + autor + " 0", paso(lc_instancia));
		assertEquals(1, correos("fla@localhost", "Registro rechazado"));
		String lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "viewDetail", "fldCodigo", lc_instancia);
		// The history row carries the cause name.
		assertTrue(lc_html, lc_html.contains("<td>1</td><td>RECHAZADA</td><td>FALTA SOPORTE FLUJO</td>"));

		lo_web = ingresar("FLA");
		// The author now finds the note in their own pending list, and approving it there resends
		// it.
		assertTrue(lo_web.enviar("/MisPendientesServlet", "fldAction", "list").contains("<td>FLUJO-0002</td>"));
		aprobar(lo_web, lc_instancia);
		// The instance returns to FLS in state 2 with role 3, and the note is state 2 again.
		assertEquals("2 " + subgerente + " 3", paso(lc_instancia));
		assertEquals("2", AplicacionWeb.valor("SELECT ESTADO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = 'FLUJO-0002'"));
		// Mails are not cleared between tests, so this count is only a lower bound.
		assertTrue(correos("fls@localhost", "Registro para aprobar") >= 1);
	}

	@Test
	public void lasEdicionesDelTemaSusImpuestosYAnexosSeGuardanAlAprobar() throws Exception {
		String lc_instancia = nota("FLUJO-0003", simple, 100, subgerente);
		// Keeps the note's single theme row so its fields can be checked after approval.
		String lc_tema = AplicacionWeb.valor("SELECT T.CODIGO FROM NOTA_CONTABLE_TEMA T JOIN NOTA_CONTABLE N ON N.CODIGO = T.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = 'FLUJO-0003'");
		// Sets identification types and numbers directly; the edit form then shows holder names
		// for them.
		AplicacionWeb.ejecutar("UPDATE NOTA_CONTABLE_TEMA SET TIPO_IDENTIFICACION1 = 'CC', NUMERO_IDENTIFICACION1 = '000000079123456', "
				+ "TIPO_IDENTIFICACION2 = 'NIT', NUMERO_IDENTIFICACION2 = '000000890903938' WHERE CODIGO = " + lc_tema);
		AplicacionWeb lo_web = ingresar("FLS");
		lo_web.enviar("/MisPendientesServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		// Index 0 is the note's only theme, taken from the note that formExist just opened.
		String lc_html = lo_web.enviar("/MisPendientesServlet", "fldAction", "formExistTema", "fldIndiceTema", "0");
		assertTrue(lc_html, lc_html.contains("<h3>Editar tema " + tema + " TEMA FLUJO UNO</h3>") && lc_html.contains("name=\"fldMonto\" value=\"100.0\"")
				&& lc_html.contains("name=\"fldNombreCompleto1\" value=\"JUAN PEREZ GOMEZ\"") && lc_html.contains("value=\"COMERCIALIZADORA ANDINA S.A.\""));
		// The full theme form: date 03-02-2026 (day first), amount 300, a lower-case description,
		// IVA not exonerated, and an attachment with a Windows-style path.
		String[] lc_tema1 = { "fldIndiceTema", "0", "fldCodigoTema", tema, "fldFechaContable", "03-02-2026", "fldPartidaContable", "1105050000",
				"fldNaturalezaPartidaContable", "D", "fldContrapartidaContable", "2495950000", "fldNaturalezaContrapartidaContable", "C",
				"fldCodigoDivisa", "COP", "fldMonto", "300", "fldDescripcion", "nota editada", "fldImpuestoExonerar" + impuesto, "N",
				"fldCodigoUsuarioActual", subgerente, "fldAnexoNombre", "acta", "fldAnexoArchivo", "C:\\soportes\\acta.pdf" };
		// Each step sends the whole form, so a later step keeps the values entered before it: tax
		// view, attach, then save the theme.
		lo_web.enviar("/MisPendientesServlet", concatenar(lc_tema1, "fldAction", "viewImpuestos"));
		lo_web.enviar("/MisPendientesServlet", concatenar(lc_tema1, "fldAction", "addAnexo"));
		lc_html = lo_web.enviar("/MisPendientesServlet", concatenar(lc_tema1, "fldAction", "addTema"));
		// The saved theme shows the description upper-cased, 300,00, the IVA of 300 * 19 / 100 =
		// 57,00, and the attachment name ACTA.
		assertTrue(lc_html, lc_html.contains("NOTA EDITADA") && lc_html.contains("300,00") && lc_html.contains("57,00") && lc_html.contains("ACTA"));
		// Approval is the only request after the edits; the checks below read what is stored once
		// it has run.
		lo_web.enviar("/MisPendientesServlet", "fldAction", "aprobar", "fldCodigo", lc_instancia);

		// The simple concept goes straight to precierre.
		assertEquals("4 0 0", paso(lc_instancia));
		// The date comes back year first as 2026-02-03, from the day-first form value.
		assertEquals("300.0 NOTA EDITADA 2026-02-03", AplicacionWeb.valor("SELECT MONTO || ' ' || DESCRIPCION || ' ' || FECHA_CONTABLE FROM NOTA_CONTABLE_TEMA WHERE CODIGO = " + lc_tema));
		// There is still one theme: saving index 0 replaced the line instead of adding one.
		assertEquals("1", AplicacionWeb.valor("SELECT COUNT(*) FROM NOTA_CONTABLE_TEMA T JOIN NOTA_CONTABLE N ON N.CODIGO = T.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = 'FLUJO-0003'"));
		assertEquals("300.0 57.0 N", AplicacionWeb.valor("SELECT BASE || ' ' || CALCULADO || ' ' || EXONERA FROM NOTA_CONTABLE_TEMA_IMPUESTO WHERE CODIGO_TEMA_NOTA_CONTABLE = " + lc_tema));
		// The note total follows the new amount.
		assertEquals("300.0", AplicacionWeb.valor("SELECT T.TOTAL FROM NOTA_CONTABLE_TOTAL T JOIN NOTA_CONTABLE N ON N.CODIGO = T.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = 'FLUJO-0003'"));
		// Only the file name is kept from the path. The name is upper-cased, and the attachment
		// belongs to this instance.
		assertEquals("ACTA acta.pdf " + lc_instancia, AplicacionWeb.valor("SELECT NOMBRE || ' ' || ARCHIVO || ' ' || CODIGO_INSTANCIA FROM ANEXO WHERE CODIGO_TEMA = " + lc_tema));
	}

	@Test
	public void sinEnteQueCubraElTotalLaNotaNoSeMueveYSoloElAsignadoLaMueve() throws Exception {
		// 9000 is above both role 3's 1000 and FLE's 5000.
		String lc_instancia = nota("FLUJO-0004", completo, 9000, subgerente);
		String lc_html = aprobar(ingresar("FLS"), lc_instancia);
		// No entity covers the total, so approval stops with a message and the instance stays with
		// FLS.
		assertTrue(lc_html, lc_html.contains("la nota no puede seguir") && lc_html.contains("No existe ningún ente autorizador activo"));
		assertEquals("2 " + subgerente + " 3", paso(lc_instancia));
		// FLE is not the assigned user, so both its approval and its rejection are refused and the
		// instance does not move.
		lc_html = aprobar(ingresar("FLE"), lc_instancia);
		assertTrue(lc_html, lc_html.contains("la nota no puede seguir") && lc_html.contains("La nota ya no está entre sus pendientes."));
		lc_html = ingresar("FLE").enviar("/MisPendientesServlet", "fldAction", "rechazar", "fldCodigo", lc_instancia, "fldCodigoCausalDevolucion", causal);
		assertTrue(lc_html, lc_html.contains("la nota no puede seguir") && lc_html.contains("La nota ya no está entre sus pendientes."));
		assertEquals("2 " + subgerente + " 3", paso(lc_instancia));
	}

	// Anular, observaciones y anexos, notas sin asignar, carga de los usuarios

	@Test
	public void elAsignadoAnulaLaNotaYOtroNo() throws Exception {
		String lc_instancia = nota("FLUJO-0005", simple, 100, subgerente);
		// FLE is not assigned, so the annulment is refused with the NC01 message.
		assertTrue(ingresar("FLE").enviar("/AnularServlet", "fldAction", "anular", "fldCodigo", lc_instancia).contains("NC01: La nota ya no está entre sus pendientes."));
		AplicacionWeb lo_web = ingresar("FLS");
		String lc_html = lo_web.enviar("/AnularServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		assertTrue(lc_html, lc_html.contains("Radicación: FLUJO-0005") && lc_html.contains("value=\"anular\""));
		lc_html = lo_web.enviar("/AnularServlet", "fldAction", "anular", "fldCodigo", lc_instancia);
		assertTrue(lc_html, lc_html.contains("<h2>Anular notas</h2>") && !lc_html.contains("FLUJO-0005"));
		// An annulled note is in state 6 with no user or role, on both the instance and the note.
		assertEquals("6 0 0", paso(lc_instancia));
		assertEquals("6", AplicacionWeb.valor("SELECT ESTADO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = 'FLUJO-0005'"));
		// The history records the annulment by the assignee.
		assertTrue(lo_web.enviar("/AnularServlet", "fldAction", "viewDetail", "fldCodigo", lc_instancia).contains(subgerente + " FLS</td><td>6</td><td>ANULADA</td>"));
	}

	@Test
	public void laNotaSinAsignadoSeListaSeAbreYRecibeObservacionesYAnexos() throws Exception {
		// Adds a second role 3 user, in 9702.
		String lc_aprobador = usuario("FLS2", 3, "9702");
		String lc_instancia = nota("FLUJO-0006", simple, 100, lc_aprobador);
		// Moves the note's origin to 9702 before the reassignment runs.
		AplicacionWeb.ejecutar("UPDATE NOTA_CONTABLE SET CODIGO_SUCURSAL_ORIGEN = '9702' WHERE NUMERO_RADICACION = 'FLUJO-0006'");
		// Calls the session bean directly, outside the servlets. Afterwards the instance is in
		// state 2 with role 3 and no user.
		new NotasContablesSessionAccessBean().reasignarMisPendientes(Integer.parseInt(lc_aprobador));
		assertEquals("2 0 3", paso(lc_instancia));

		AplicacionWeb lo_web = ingresar("ADMIN");
		assertTrue(lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "list").contains("<td>FLUJO-0006</td>"));
		String lc_html = lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		assertTrue(lc_html, lc_html.contains("Radicación: FLUJO-0006") && lc_html.contains("Sucursal origen: 9702"));
		// The observation names instance, state, theme 0 and user 1 in form fields. The page then
		// lists it with ADMIN as author.
		lc_html = lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "addObservacion", "fldCodigoInstancia", lc_instancia,
				"fldEstadoInstancia", "2", "fldCodigoTema", "0", "fldCodigoUsuario", "1", "fldNotas", "Sin aprobador en la sucursal");
		assertTrue(lc_html, lc_html.contains("<td>ADMIN</td><td>2</td><td>0</td><td>Sin aprobador en la sucursal</td>"));
		String lc_observacion = AplicacionWeb.valor("SELECT CODIGO FROM OBSERVACION WHERE CODIGO_INSTANCIA = " + lc_instancia);
		// Deletes by the observation code read from the database; the row is gone afterwards.
		lc_html = lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "deleteObservacion", "fldCodigo", lc_observacion, "fldCodigoInstancia", lc_instancia);
		assertFalse(lc_html, lc_html.contains("Sin aprobador en la sucursal"));
		assertEquals("0", AplicacionWeb.valor("SELECT COUNT(*) FROM OBSERVACION WHERE CODIGO_INSTANCIA = " + lc_instancia));

		// The attachment keeps only the file name carta.pdf from the path, and its name as sent.
		lc_html = lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "addAnexo", "fldCodigoInstancia", lc_instancia, "fldEstadoInstancia", "2",
				"fldCodigoTema", "0", "fldCodigoUsuario", "1", "fldNombre", "Carta", "fldAnexoArchivo", "C:\\docs\\carta.pdf");
		assertTrue(lc_html, lc_html.contains("<td>ADMIN</td><td>2</td><td>Carta</td><td>carta.pdf</td>"));
		assertTrue(lo_web.enviar("/ConsultarNoAsignadasServlet", "fldAction", "viewDetail", "fldCodigo", lc_instancia).contains("<td>2</td><td>REGISTRADA</td>"));
	}

	@Test
	public void sinSesionNadaCambiaYVuelveElIngreso() throws Exception {
		// Approver "0" gives an unassigned instance, read as "2 0 3".
		String lc_instancia = nota("FLUJO-0008", simple, 100, "0");
		String[] lc_observacion = { "fldAction", "addObservacion", "fldCodigoInstancia", lc_instancia, "fldEstadoInstancia", "2", "fldCodigoTema", "0",
				"fldCodigoUsuario", "1", "fldNotas", "sin sesion" };
		String[] lc_rutas = { "/AnularServlet", "/MisPendientesServlet", "/ConsultarNoAsignadasServlet" };
		AplicacionWeb lo_web = new AplicacionWeb();
		for (int i = 0; i < lc_rutas.length; i++)
			assertTrue(lo_web.enviar(lc_rutas[i], lc_observacion).contains("<h2>Ingreso a Notas Contables</h2>"));
		// Annul and approve are refused the same way.
		assertTrue(lo_web.enviar("/AnularServlet", "fldAction", "anular", "fldCodigo", lc_instancia).contains("<h2>Ingreso a Notas Contables</h2>"));
		assertTrue(lo_web.enviar("/MisPendientesServlet", "fldAction", "aprobar", "fldCodigo", lc_instancia).contains("<h2>Ingreso a Notas Contables</h2>"));
		// Nothing moved and no observation was stored.
		assertEquals("2 0 3", paso(lc_instancia));
		String lc_observaciones = "SELECT COUNT(*) FROM OBSERVACION WHERE CODIGO_INSTANCIA = " + lc_instancia;
		assertEquals("0", AplicacionWeb.valor(lc_observaciones));

		// Ya con sesion, la observacion llega aunque la nota no se haya abierto
		lo_web.ingresar("ADMIN");
		// The form fields alone name the instance; the reply is the unassigned-note page.
		String lc_html = lo_web.enviar("/ConsultarNoAsignadasServlet", lc_observacion);
		assertTrue(lc_html, lc_html.contains("<h2>Nota sin asignar</h2>"));
		assertEquals("1", AplicacionWeb.valor(lc_observaciones));
	}

	@Test
	public void laCargaListaLasInstanciasPorEstadoSucursalYRolDelAsignado() throws Exception {
		// The note is assigned to FLS in 9701 in state 2.
		nota("FLUJO-0007", simple, 100, subgerente);
		AplicacionWeb lo_web = ingresar("ADMIN");
		String lc_html = lo_web.enviar("/CargaUsuarioServlet");
		// The default page shows branch 9701 with its name and the role name SUBGERENTE.
		assertTrue(lc_html, lc_html.contains("9701 SUCURSAL FLUJO") && lc_html.contains("SUBGERENTE"));
		// State 2, branch 9701 and role 3 all match, so the assignee and the note are listed.
		lc_html = lo_web.enviar("/CargaUsuarioServlet", "fldAction", "search", "fldCodigoEstado", "2", "fldCodigoSucursal", "9701", "fldCodigoRol", "3");
		assertTrue(lc_html, lc_html.contains("<td>" + subgerente + " FLS</td>") && lc_html.contains("<td>FLUJO-0007</td>"));
		// Role 4, or state 6 below, drops the note.
		assertFalse(lo_web.enviar("/CargaUsuarioServlet", "fldAction", "search", "fldCodigoEstado", "2", "fldCodigoSucursal", "9701", "fldCodigoRol", "4")
				.contains("FLUJO-0007"));
		assertFalse(lo_web.enviar("/CargaUsuarioServlet", "fldAction", "search", "fldCodigoEstado", "6", "fldCodigoSucursal", "", "fldCodigoRol", "0")
				.contains("FLUJO-0007"));
		// An empty state and branch with role 0 do not filter, so the note appears.
		assertTrue(lo_web.enviar("/CargaUsuarioServlet", "fldAction", "search", "fldCodigoEstado", "", "fldCodigoSucursal", "", "fldCodigoRol", "0")
				.contains("FLUJO-0007"));
	}
}
