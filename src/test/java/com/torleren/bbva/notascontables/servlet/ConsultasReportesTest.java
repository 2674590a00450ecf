/*
 * Integration tests that drive the note query, report and interface servlets through
 * AplicacionWeb: ingresar logs in, enviar posts name/value pairs, and the static ejecutar and
 * valor seed or read the database. The helper nota seeds one complete note directly by SQL. The
 * helper excel follows the spreadsheet link that a report page returns and reads back its
 * radicación column. The helper filtros builds the search form sent to the filtered reports. Each
 * test seeds notes under its own sucursales (0801 to 0806) and its own year, so one test's rows in
 * the shared database never fall inside another test's filters or exact expected lists.
 */
package com.torleren.bbva.notascontables.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ConsultasReportesTest {

	/**
	 * Una nota registrada por SQL, con su tema (partida, contrapartida, un
	 * impuesto y otro exonerado), su total, su instancia y su actividad.
	 */
	private static void nota(String radicacion, String estado, String sucursal, String divisa, String fechaContable) throws Exception {
		// MERGE keyed on the name makes these shared rows idempotent. The first call creates the
		// concept, event, theme and taxes, and later calls reuse them, so any number of notes can
		// be seeded without duplicating them.
		AplicacionWeb.ejecutar("MERGE INTO CONCEPTO (NOMBRE) KEY (NOMBRE) VALUES ('CONCEPTO CR8')");
		AplicacionWeb.ejecutar("MERGE INTO TIPO_EVENTO (NOMBRE) KEY (NOMBRE) VALUES ('EVENTO CR8')");
		AplicacionWeb.ejecutar("MERGE INTO TEMA (CODIGO_CONCEPTO, NOMBRE, PARTIDA_CONTABLE, CONTRA_PARTIDA_CONTABLE) KEY (CODIGO_CONCEPTO, NOMBRE) "
				+ "SELECT CODIGO, 'TEMA CR8', '1905080001', '2905080002' FROM CONCEPTO WHERE NOMBRE = 'CONCEPTO CR8'");
		// The two VALOR figures feed CALCULADO further down: 19 for IVA CR8 and 4 for RETENCION
		// CR8.
		AplicacionWeb.ejecutar("MERGE INTO IMPUESTO (NOMBRE, VALOR, PARTIDA_CONTABLE, CONTRA_PARTIDA_CONTABLE) KEY (NOMBRE) VALUES "
				+ "('IVA CR8', 19, '2408010003', '1905010003'), ('RETENCION CR8', 4, '2365010004', '1905010004')");
		// Links the theme to both taxes whose names end in " CR8". Keying on the code pair keeps
		// later calls from adding the link again.
		AplicacionWeb.ejecutar("MERGE INTO TEMA_IMPUESTO KEY (CODIGO_TEMA, CODIGO_IMPUESTO) SELECT T.CODIGO, I.CODIGO FROM TEMA T, IMPUESTO I "
				+ "WHERE T.NOMBRE = 'TEMA CR8' AND I.NOMBRE LIKE '% CR8'");
		// Creates the note with the caller's radicación, state and sucursal, a fixed registration
		// time and user code 1. The concept and event codes come from the rows made above.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE (NUMERO_RADICACION, CODIGO_CONCEPTO, CODIGO_SUCURSAL_ORIGEN, CODIGO_TIPO_EVENTO, ESTADO, FECHA_HORA_REGISTRO, CODIGO_USUARIO) "
				+ "SELECT '" + radicacion + "', C.CODIGO, '" + sucursal + "', E.CODIGO, '" + estado + "', '2031-01-02 10:00:00', 1 FROM CONCEPTO C, TIPO_EVENTO E "
				+ "WHERE C.NOMBRE = 'CONCEPTO CR8' AND E.NOMBRE = 'EVENTO CR8'");
		// The generated note code is read back by radicación, so each call needs a radicación that
		// is not already in the database.
		String lc_nota = AplicacionWeb.valor("SELECT CODIGO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = '" + radicacion + "'");
		// Adds one theme line. The theme's partida is the debit 'D' and its contrapartida the
		// credit 'C', both aimed at the note's own sucursal, in the given currency and accounting
		// date, for an amount of 1000.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TEMA (CODIGO_NOTA_CONTABLE, CODIGO_TEMA, FECHA_CONTABLE, PARTIDA_CONTABLE, NATURALEZA_PARTIDA_CONTABLE, "
				+ "CODIGO_SUCURSAL_DESTINO_PARTIDA, CONTRAPARTIDA_CONTABLE, NATURALEZA_CONTRAPARTIDA_CONTABLE, CODIGO_SUCURSAL_DESTINO_CONTRA_PARTIDA, CODIGO_DIVISA, MONTO) "
				+ "SELECT " + lc_nota + ", CODIGO, DATE '" + fechaContable + "', PARTIDA_CONTABLE, 'D', '" + sucursal + "', "
				+ "CONTRA_PARTIDA_CONTABLE, 'C', '" + sucursal + "', '" + divisa + "', 1000 FROM TEMA WHERE NOMBRE = 'TEMA CR8'");
		// Adds one tax row per CR8 tax on base 1000, with CALCULADO as VALOR * 10. IVA gives 19 *
		// 10 = 190 and is not exonerated ('N'). RETENCION gives 4 * 10 = 40 and is exonerated
		// ('S'). The query and interface tests look for the 190 figure from this row.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TEMA_IMPUESTO (CODIGO_TEMA_NOTA_CONTABLE, CODIGO_IMPUESTO, BASE, CALCULADO, EXONERA) "
				+ "SELECT T.CODIGO, I.CODIGO, 1000, I.VALOR * 10, CASE WHEN I.NOMBRE = 'IVA CR8' THEN 'N' ELSE 'S' END FROM NOTA_CONTABLE_TEMA T, IMPUESTO I "
				+ "WHERE T.CODIGO_NOTA_CONTABLE = " + lc_nota + " AND I.NOMBRE LIKE '% CR8'");
		// Stores the note's total per currency, equal to its single theme amount.
		AplicacionWeb.ejecutar("INSERT INTO NOTA_CONTABLE_TOTAL VALUES (" + lc_nota + ", '" + divisa + "', 1000)");
		// States compare as strings, so "2" and "3" sort before "4" and the instance gets user 1
		// with role 3. States "4" and "5" give a NULL user and role 0. Example: for estado "5",
		// "5".compareTo("4") is 1, which selects "NULL, 0".
		AplicacionWeb.ejecutar("INSERT INTO INSTANCIA (CODIGO_NOTA_CONTABLE, CODIGO_USUARIO_ACTUAL, CODIGO_ROL, ESTADO, FECHA_HORA_CREACION) VALUES ("
				+ lc_nota + ", " + (estado.compareTo("4") < 0 ? "1, 3" : "NULL, 0") + ", '" + estado + "', '2031-01-02 10:00:00')");
		// Writes one history entry with result REGISTRO CR8, which the viewDetail check in the
		// query test looks for.
		AplicacionWeb.ejecutar("INSERT INTO ACTIVIDAD_REALIZADA (CODIGO_INSTANCIA, CODIGO_USUARIO, FECHA_HORA, ESTADO, RESULTADO) SELECT CODIGO, 1, "
				+ "'2031-01-02 10:00:00', '" + estado + "', 'REGISTRO CR8' FROM INSTANCIA WHERE CODIGO_NOTA_CONTABLE = " + lc_nota);
	}

	/**
	 * La columna de radicaciones del .xls que enlaza la pagina (titulo,
	 * encabezados y una fila por nota), leido y borrado de src/main/webapp.
	 */
	private static ArrayList excel(String html, String titulo) throws Exception {
		// Matches the first link to a file named NC_, upper-case letters, an underscore, digits
		// and .xls. The assert message carries the whole page, so a missing link shows what came
		// back instead.
		Matcher lo_enlace = Pattern.compile("href=\"(NC_[A-Z]+_\\d+\\.xls)\"").matcher(html);
		assertTrue(html, lo_enlace.find());
		// The path is relative to the working directory, so the tests must run from the project
		// root for the spreadsheet to be found.
		File lo_archivo = new File("src/main/webapp", lo_enlace.group(1));
		HSSFWorkbook lo_libro = new HSSFWorkbook(new FileInputStream(lo_archivo));
		HSSFSheet lo_hoja = lo_libro.getSheetAt(0);
		// Row 0 holds the report title and row 1 the headers, with Radicación in the first cell.
		// Notes start at row 2.
		assertEquals(titulo, lo_hoja.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Radicación", lo_hoja.getRow(1).getCell(0).getStringCellValue());
		ArrayList lo_radicaciones = new ArrayList();
		// getLastRowNum is the zero-based index of the last row, hence <=. A sheet with only title
		// and headers returns 1, so the list comes back empty. Rows keep sheet order, which the
		// exact-list asserts rely on.
		for (int i = 2; i <= lo_hoja.getLastRowNum(); i++)
			lo_radicaciones.add(lo_hoja.getRow(i).getCell(0).getStringCellValue());
		lo_libro.close();
		// Removes the generated spreadsheet from the webapp folder. The assert fails the test if
		// the delete does not happen.
		assertTrue(lo_archivo.delete());
		return lo_radicaciones;
	}

	/**
	 * Returns alternating field names and values, in the form enviar takes them, for a search
	 * request (fldAction search). Every filter is empty except sucursal, the two dates, currency
	 * and state. Dates go day first, for example "01-05-2032", unlike the year-first dates nota
	 * stores.
	 */
	private static String[] filtros(String sucursal, String desde, String hasta, String divisa, String estado) {
		return new String[] { "fldAction", "search", "fldTipoNota", "", "fldCodigoSucursalOrigen", sucursal, "fldCodigoSucursalDestino", "",
				"fldCodigoConcepto", "", "fldCodigoTema", "", "fldCodigoTipoEvento", "", "fldPartidaContable", "", "fldContrapartidaContable", "",
				"fldNumeroIdentificacion", "", "fldFechaDesde", desde, "fldFechaHasta", hasta, "fldCodigoDivisa", divisa, "fldCodigoEstado", estado,
				"fldDescripcion", "" };
	}

	@Test
	public void laConsultaPorRadicacionMuestraLaNotaSusTemasYSuHistoria() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		// State "2" leaves the instance assigned to user 1 with role 3. The theme carries
		// accounting date 2031-01-10.
		nota("CR8-CONSULTA", "2", "0801", "USD", "2031-01-10");
		// init returns the search form; finding its radicación field shows the page loaded.
		assertTrue(lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "init").contains("fldNumeroRadicacion"));
		// Searches with criterion 1 and a radicación. The row shows radicación, sucursal, state,
		// and ADMIN for the note's user code 1.
		String lc_html = lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "list", "fldCriterioBusqueda", "1", "fldNumeroRadicacion", "CR8-CONSULTA");
		assertTrue(lc_html, lc_html.contains("<td>CR8-CONSULTA</td><td>0801</td><td>2</td><td>ADMIN</td>"));
		// The list links each row by instance code, not note code, so the test fetches the
		// instance code to find the hidden fldCodigo field.
		String lc_instancia = AplicacionWeb.valor("SELECT I.CODIGO FROM INSTANCIA I JOIN NOTA_CONTABLE N ON N.CODIGO = I.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = 'CR8-CONSULTA'");
		assertTrue(lc_html.contains("name=\"fldCodigo\" value=\"" + lc_instancia + "\""));

		// formExist takes the instance code. The page shows the concept and each theme line with
		// its date and its debit account followed by the nature.
		lc_html = lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "formExist", "fldCodigo", lc_instancia);
		assertTrue(lc_html, lc_html.contains("CONCEPTO CR8") && lc_html.contains("<td>TEMA CR8</td><td>2031-01-10</td><td>1905080001 D</td>"));
		// No note code is sent here. The theme at index 0 comes from the note that formExist just
		// opened in this session, so these two calls must stay in this order. The tax row shows
		// base 1000, computed 190 and 'N'.
		lc_html = lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "formExistTema", "fldIndiceTema", "0");
		assertTrue(lc_html, lc_html.contains("<td>IVA CR8</td><td>1000.0</td><td>190.0</td><td>N</td>"));
		// The history page lists the REGISTRO CR8 activity that nota inserted.
		lc_html = lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "viewDetail", "fldCodigo", lc_instancia);
		assertTrue(lc_html, lc_html.contains("REGISTRO CR8"));

		// An unknown radicación gives a message instead of a row.
		lc_html = lo_web.enviar("/ConsultarNotaContableServlet", "fldAction", "list", "fldCriterioBusqueda", "1", "fldNumeroRadicacion", "CR8-NINGUNA");
		assertTrue(lc_html, lc_html.contains("Ninguna nota tiene ese número de radicación"));
	}

	@Test
	public void cadaReporteListaSusNotasYEscribeSuExcel() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		// Seeds one note per report state, all in sucursal 0802 and May 2032: state 4 is in
		// precierre, 5 is closed and 3 is still open.
		nota("CR8-PRECIERRE", "4", "0802", "USD", "2032-05-10");
		nota("CR8-CERRADA", "5", "0802", "COP", "2032-05-11");
		nota("CR8-ABIERTA", "3", "0802", "COP", "2032-05-12");

		// Precierre lists only the state 4 note. The report call then writes the spreadsheet whose
		// link excel follows.
		String lc_html = lo_web.enviar("/PrecierreServlet", "fldAction", "init");
		assertTrue(lc_html, lc_html.contains("CR8-PRECIERRE") && !lc_html.contains("CR8-CERRADA") && !lc_html.contains("CR8-ABIERTA"));
		ArrayList lo_filas = excel(lo_web.enviar("/PrecierreServlet", "fldAction", "report"), "Notas en Precierre");
		assertTrue(lo_filas.toString(), lo_filas.contains("CR8-PRECIERRE") && !lo_filas.contains("CR8-CERRADA"));

		// Cerradas mirrors precierre and lists only the state 5 note.
		lc_html = lo_web.enviar("/CerradasServlet", "fldAction", "init");
		assertTrue(lc_html, lc_html.contains("CR8-CERRADA") && !lc_html.contains("CR8-PRECIERRE") && !lc_html.contains("CR8-ABIERTA"));
		lo_filas = excel(lo_web.enviar("/CerradasServlet", "fldAction", "report"), "Notas Cerradas");
		assertTrue(lo_filas.toString(), lo_filas.contains("CR8-CERRADA") && !lo_filas.contains("CR8-PRECIERRE"));

		// The times report shows the closed note but not the open one. These are the only two
		// cases checked.
		lc_html = lo_web.enviar("/InformeTiemposServlet", "fldAction", "init");
		assertTrue(lc_html, lc_html.contains("CR8-CERRADA") && !lc_html.contains("CR8-ABIERTA"));
		lo_filas = excel(lo_web.enviar("/InformeTiemposServlet", "fldAction", "report"), "Notas InformeTiempos");
		assertTrue(lo_filas.toString(), lo_filas.contains("CR8-CERRADA") && !lo_filas.contains("CR8-PRECIERRE"));

		assertTrue(lo_web.enviar("/MovimientosContablesServlet", "fldAction", "init").contains("<option value=\"0002\""));
		// Sucursal 0802 over the whole of May catches all three notes, whatever their state.
		lc_html = lo_web.enviar("/MovimientosContablesServlet", filtros("0802", "01-05-2032", "31-05-2032", "", ""));
		assertTrue(lc_html, lc_html.contains("CR8-PRECIERRE") && lc_html.contains("CR8-CERRADA") && lc_html.contains("CR8-ABIERTA"));
		// The report request carries no filters, yet its rows are exactly the three notes from the
		// search above. So the last search criteria stay with the session and the report reuses
		// them. Rows come in accounting-date order (10, 11 and 12 May), which is also seeding
		// order.
		lo_filas = excel(lo_web.enviar("/MovimientosContablesServlet", "fldAction", "report"), "Movimientos Contables");
		assertEquals("[CR8-PRECIERRE, CR8-CERRADA, CR8-ABIERTA]", lo_filas.toString());

		assertTrue(lo_web.enviar("/ReporteGeneralServlet", "fldAction", "init").contains("<option value=\"USD\""));
		// Currency COP drops the USD precierre note. Empty dates leave the date range open.
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("0802", "", "", "COP", ""));
		assertTrue(lc_html, lc_html.contains("CR8-CERRADA") && lc_html.contains("CR8-ABIERTA") && !lc_html.contains("CR8-PRECIERRE"));
		// This report follows the COP search just sent, not the earlier May search.
		lo_filas = excel(lo_web.enviar("/ReporteGeneralServlet", "fldAction", "report"), "Reporte General");
		assertEquals("[CR8-CERRADA, CR8-ABIERTA]", lo_filas.toString());
	}

	@Test
	public void losFiltrosDeFechasSucursalDivisaYEstadoAcotanElReporte() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		// A is state 2, USD, 1 March, in 0803. B is state 5, COP, 20 March, in 0803. C matches B
		// but sits in 0804. Each filter below is chosen to drop one or two of them.
		nota("CR8-FILTRO-A", "2", "0803", "USD", "2033-03-01");
		nota("CR8-FILTRO-B", "5", "0803", "COP", "2033-03-20");
		nota("CR8-FILTRO-C", "5", "0804", "COP", "2033-03-20");
		// The full month keeps all three, so a note dated on the start date (A, on 1 March) falls
		// inside the range.
		String lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("", "01-03-2033", "31-03-2033", "", ""));
		assertTrue(lc_html, lc_html.contains("CR8-FILTRO-A") && lc_html.contains("CR8-FILTRO-B") && lc_html.contains("CR8-FILTRO-C"));
		// Starting on the 10th drops A (1 March) and keeps B (20 March).
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("", "10-03-2033", "31-03-2033", "", ""));
		assertTrue(lc_html, !lc_html.contains("CR8-FILTRO-A") && lc_html.contains("CR8-FILTRO-B"));
		// Ending on the 5th keeps A and drops B.
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("", "01-03-2033", "05-03-2033", "", ""));
		assertTrue(lc_html, lc_html.contains("CR8-FILTRO-A") && !lc_html.contains("CR8-FILTRO-B"));
		// Sucursal 0803 with no dates keeps B and drops C, which differs from B only by sucursal.
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("0803", "", "", "", ""));
		assertTrue(lc_html, lc_html.contains("CR8-FILTRO-B") && !lc_html.contains("CR8-FILTRO-C"));
		// Adding USD to 0803 keeps A and drops B, which is COP.
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("0803", "", "", "USD", ""));
		assertTrue(lc_html, lc_html.contains("CR8-FILTRO-A") && !lc_html.contains("CR8-FILTRO-B"));
		// State 5 drops A (state 2) and keeps both closed notes.
		lc_html = lo_web.enviar("/ReporteGeneralServlet", filtros("", "01-03-2033", "31-03-2033", "", "5"));
		assertTrue(lc_html, !lc_html.contains("CR8-FILTRO-A") && lc_html.contains("CR8-FILTRO-B") && lc_html.contains("CR8-FILTRO-C"));
		// The accounting movements report takes the same filters; here 0804 keeps C and drops B.
		lc_html = lo_web.enviar("/MovimientosContablesServlet", filtros("0804", "01-03-2033", "31-03-2033", "", ""));
		assertTrue(lc_html, lc_html.contains("CR8-FILTRO-C") && !lc_html.contains("CR8-FILTRO-B"));
	}

	@Test
	public void laInterfazEscribeUnaLineaPorMovimientoYCierraLasNotasEnPrecierre() throws Exception {
		AplicacionWeb lo_web = new AplicacionWeb();
		lo_web.ingresar("ADMIN");
		// Seeds two notes in precierre (state 4) in different currencies and one still in approval
		// (state 2). Only the first two should reach the file.
		nota("CR8-INTERFAZ-1", "4", "0805", "USD", "2034-07-01");
		nota("CR8-INTERFAZ-2", "4", "0805", "COP", "2034-07-02");
		nota("CR8-INTERFAZ-3", "2", "0805", "COP", "2034-07-03");
		// Called with no action, the servlet generates the file and links it under outbox.
		String lc_html = lo_web.enviar("/GenerarInterfazServlet");
		assertTrue(lc_html, lc_html.contains("href=\"outbox/ARCHIVO_ENT_INTERCONTA_NTCON.TXT\""));

		File lo_archivo = new File("src/main/webapp/outbox/ARCHIVO_ENT_INTERCONTA_NTCON.TXT");
		BufferedReader lo_lector = new BufferedReader(new FileReader(lo_archivo));
		ArrayList lo_lineas = new ArrayList();
		HashMap lo_saldos = new HashMap();
		for (String lc_linea; (lc_linea = lo_lector.readLine()) != null;)
			if (lc_linea.startsWith("CR8-INTERFAZ")) {
				lo_lineas.add(lc_linea);
				// The split fields are radicación, accounting date, account, nature D or C,
				// sucursal, currency and amount.
				String[] lc_campos = lc_linea.split("\\|");
				// The balance key is radicación|currency, for example "CR8-INTERFAZ-1|USD". Debits
				// add the amount and credits subtract it, so for that note 1000 - 1000 + 190 - 190
				// = 0.
				String lc_clave = lc_campos[0] + "|" + lc_campos[5];
				double ld_saldo = lo_saldos.containsKey(lc_clave) ? ((Double) lo_saldos.get(lc_clave)).doubleValue() : 0;
				lo_saldos.put(lc_clave, new Double(ld_saldo + (lc_campos[3].equals("D") ? 1 : -1) * Double.parseDouble(lc_campos[6])));
			}
		lo_lector.close();
		assertTrue(lo_archivo.delete());
		// Each note writes four lines: the theme partida as debit and contrapartida as credit for
		// 1000.00, then the IVA tax accounts for 190.00. The exonerated retención adds no line,
		// and the state 2 note adds none at all. Amounts carry two decimals.
		assertEquals("[CR8-INTERFAZ-1|2034-07-01|1905080001|D|0805|USD|1000.00, CR8-INTERFAZ-1|2034-07-01|2905080002|C|0805|USD|1000.00, "
				+ "CR8-INTERFAZ-1|2034-07-01|2408010003|D|0805|USD|190.00, CR8-INTERFAZ-1|2034-07-01|1905010003|C|0805|USD|190.00, "
				+ "CR8-INTERFAZ-2|2034-07-02|1905080001|D|0805|COP|1000.00, CR8-INTERFAZ-2|2034-07-02|2905080002|C|0805|COP|1000.00, "
				+ "CR8-INTERFAZ-2|2034-07-02|2408010003|D|0805|COP|190.00, CR8-INTERFAZ-2|2034-07-02|1905010003|C|0805|COP|190.00]", lo_lineas.toString());
		// cada nota cuadra por divisa: debitos = creditos
		assertEquals("{CR8-INTERFAZ-1|USD=0.0, CR8-INTERFAZ-2|COP=0.0}", new TreeMap(lo_saldos).toString());

		// Both precierre notes are now closed, on the note and on its instance.
		assertEquals("2", AplicacionWeb.valor("SELECT COUNT(*) FROM NOTA_CONTABLE N JOIN INSTANCIA I ON I.CODIGO_NOTA_CONTABLE = N.CODIGO "
				+ "WHERE N.NUMERO_RADICACION LIKE 'CR8-INTERFAZ-%' AND N.ESTADO = '5' AND I.ESTADO = '5'"));
		// Each closed note gains one activity in state 5. The activities nota wrote for these
		// notes have state 4, so they are not counted.
		assertEquals("2", AplicacionWeb.valor("SELECT COUNT(*) FROM ACTIVIDAD_REALIZADA A JOIN INSTANCIA I ON I.CODIGO = A.CODIGO_INSTANCIA "
				+ "JOIN NOTA_CONTABLE N ON N.CODIGO = I.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION LIKE 'CR8-INTERFAZ-%' AND A.ESTADO = '5'"));
		// Cerradas now lists the two closed notes and still not the state 2 one, and precierre no
		// longer lists either.
		lc_html = lo_web.enviar("/CerradasServlet", "fldAction", "init");
		assertTrue(lc_html, lc_html.contains("CR8-INTERFAZ-1") && lc_html.contains("CR8-INTERFAZ-2") && !lc_html.contains("CR8-INTERFAZ-3"));
		assertFalse(lo_web.enviar("/PrecierreServlet", "fldAction", "init").contains("CR8-INTERFAZ"));

		// si el archivo no se puede escribir la pagina muestra el error y la nota sigue en precierre
		nota("CR8-INTERFAZ-4", "4", "0805", "COP", "2034-07-04");
		// A directory at the output file's path makes opening that file for writing fail.
		assertTrue(lo_archivo.mkdir());
		lc_html = lo_web.enviar("/GenerarInterfazServlet");
		// Removing the directory before checking the page frees the path even when the asserts
		// below fail.
		assertTrue(lo_archivo.delete());
		// The page shows the exception name and no success message.
		assertTrue(lc_html, lc_html.contains("FileNotFoundException") && !lc_html.contains("pasaron a cerradas"));
		// The note stays in state 4, so no close happens when the file cannot be written.
		assertEquals("4", AplicacionWeb.valor("SELECT ESTADO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = 'CR8-INTERFAZ-4'"));
	}

	@Test
	public void sinSesionLasConsultasYReportesMuestranElIngreso() throws Exception {
		// Logs in once before nota runs its SQL, as the other tests do. This client is then
		// dropped, so no session reaches the loop below.
		new AplicacionWeb().ingresar("ADMIN");
		nota("CR8-SIN-SESION", "4", "0806", "COP", "2035-01-10");
		String lc_instancia = AplicacionWeb.valor("SELECT I.CODIGO FROM INSTANCIA I JOIN NOTA_CONTABLE N ON N.CODIGO = I.CODIGO_NOTA_CONTABLE WHERE N.NUMERO_RADICACION = 'CR8-SIN-SESION'");
		String[] lc_servlets = { "/PrecierreServlet", "/InformeTiemposServlet", "/CerradasServlet", "/ConsultarNotaContableServlet",
				"/MovimientosContablesServlet", "/ReporteGeneralServlet" };
		for (int i = 0; i < lc_servlets.length; i++) {
			// Each servlet gets a new client, which starts without a session.
			AplicacionWeb lo_web = new AplicacionWeb();
			String lc_html = lo_web.enviar(lc_servlets[i], "fldAction", "init");
			// The login form is recognized by its employee-code field. Both init and formExist
			// must answer with it.
			assertTrue(lc_servlets[i] + lc_html, lc_html.contains("fldCodigoEmpleado"));
			lc_html = lo_web.enviar(lc_servlets[i], "fldAction", "formExist", "fldCodigo", lc_instancia);
			assertTrue(lc_servlets[i] + lc_html, lc_html.contains("fldCodigoEmpleado"));
			// la accion no corrio: la nota no quedo en la sesion
			lo_web.ingresar("ADMIN");
			lc_html = lo_web.enviar(lc_servlets[i], "fldAction", "formExistTema", "fldIndiceTema", "0");
			assertFalse(lc_servlets[i] + lc_html, lc_html.contains("CR8-SIN-SESION"));
		}
		// Without a session the interface page also shows the login form. The state 4 note stays
		// in precierre, so neither the file run nor the close happened.
		assertTrue(new AplicacionWeb().enviar("/GenerarInterfazServlet").contains("fldCodigoEmpleado"));
		assertEquals("4", AplicacionWeb.valor("SELECT ESTADO FROM NOTA_CONTABLE WHERE NUMERO_RADICACION = 'CR8-SIN-SESION'"));
	}
}
