/*
 * Builds an .xls workbook with a single sheet named "Notas". Row 0 holds the title and row 1 the
 * eight column headers. Each note then gets its own row from row 2 on, in the collection's
 * iteration order. The workbook is written to the file nombreArchivo inside strPath, so both
 * should be set before getReporteGeneral is called.
 */
package com.torleren.bbva.notascontables.util;

import com.torleren.bbva.notascontables.dto.NotaContable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Reportes de notas contables en Excel (.xls), escritos en strPath con el
 * nombre nombreArchivo.
 */
public class ReportesExcel {

	private String strPath = "";
	private String nombreArchivo = "";

	public void setStrPath(String strPath) {
		this.strPath = strPath;
	}

	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}

	/**
	 * Escribe la fila del titulo, la de los encabezados y una fila por nota
	 * (NotaContable).
	 */
	public void getReporteGeneral(String titulo, Collection notas)
			throws IOException {
		HSSFWorkbook lo_libro = new HSSFWorkbook();
		HSSFSheet lo_hoja = lo_libro.createSheet("Notas");
		fila(lo_hoja, 0, new String[] { titulo });
		fila(lo_hoja, 1, new String[] { "Radicación", "Tipo", "Concepto",
				"Sucursal origen", "Tipo de evento", "Estado",
				"Fecha de registro", "Usuario" });
		Iterator lo_notas = notas.iterator();
		// Data starts at row 2, after the title and header rows; an empty collection leaves only
		// those two rows.
		for (int i = 2; lo_notas.hasNext(); i++) {
			NotaContable lo_nota = (NotaContable) lo_notas.next();
			// Values follow the header order, one string cell each.
			fila(lo_hoja, i, new String[] { lo_nota.getNumeroRadicacion(),
					lo_nota.getTipoNota(), lo_nota.getNombreConcepto(),
					lo_nota.getCodigoSucursalOrigen(),
					lo_nota.getNombreTipoEvento(), lo_nota.getEstado(),
					lo_nota.getFechaHoraRegistro(), lo_nota.getNombreUsuario() });
		}
		// An existing file with this name is overwritten.
		FileOutputStream lo_salida = new FileOutputStream(new File(strPath,
				nombreArchivo));
		// The finally block closes the stream and the workbook even if the write fails.
		try {
			lo_libro.write(lo_salida);
		} finally {
			lo_salida.close();
			lo_libro.close();
		}
	}

	/**
	 * Creates the row at the given index and writes one string cell per value from column 0, so
	 * the title row has a single cell.
	 */
	private void fila(HSSFSheet hoja, int numero, String[] valores) {
		HSSFRow lo_fila = hoja.createRow(numero);
		for (int i = 0; i < valores.length; i++)
			lo_fila.createCell(i).setCellValue(valores[i]);
	}
}
