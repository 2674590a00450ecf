package com.torleren.bbva.notascontables.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Utilidades de fechas.
 */
public class DateUtils {

	public static final String FORMATO_FECHA_HORA = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Convierte el texto en fecha con el formato dado; null si no es valido.
	 */
	public static Date getDate(String fecha, String formato) {
		try {
			SimpleDateFormat lo_formato = new SimpleDateFormat(formato);
			lo_formato.setLenient(false);
			return lo_formato.parse(fecha);
		} catch (ParseException le_e) {
			return null;
		}
	}

	/**
	 * Primer dia habil despues de hoy: ni sabado, ni domingo, ni festivo.
	 * 
	 * @param festivos
	 *            fechas (java.util.Date) de los festivos
	 */
	public static Date getNextWorkDay(ArrayList festivos) {
		Calendar lo_dia = Calendar.getInstance();
		boolean lb_habil = false;
		while (!lb_habil) {
			lo_dia.add(Calendar.DATE, 1);
			lb_habil = lo_dia.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
					&& lo_dia.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
			for (int i = 0; lb_habil && i < festivos.size(); i++) {
				lb_habil = !getSQLDate((Date) festivos.get(i)).toString()
						.equals(getSQLDate(lo_dia.getTime()).toString());
			}
		}
		return lo_dia.getTime();
	}

	/**
	 * Fecha de hoy.
	 */
	public static java.sql.Date getSQLDate() {
		return getSQLDate(new Date());
	}

	/**
	 * La fecha dada como java.sql.Date; null si no hay fecha.
	 */
	public static java.sql.Date getSQLDate(Date fecha) {
		return fecha == null ? null : new java.sql.Date(fecha.getTime());
	}

	/**
	 * Fecha y hora actuales en FORMATO_FECHA_HORA.
	 */
	public static String getTimestamp() {
		return new SimpleDateFormat(FORMATO_FECHA_HORA).format(new Date());
	}
}
