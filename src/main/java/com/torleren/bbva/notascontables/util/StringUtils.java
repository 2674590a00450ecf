package com.torleren.bbva.notascontables.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Utilidades de cadenas.
 */
public class StringUtils {

	/**
	 * Retorna la cadena recortada a la longitud maxima dada.
	 */
	public static String getString(String cadena, int longitudMaxima) {
		if (cadena == null)
			return "";
		return cadena.length() > longitudMaxima ? cadena.substring(0,
				longitudMaxima) : cadena;
	}

	/**
	 * Retorna la fecha-hora (formato de DateUtils.getTimestamp) en el formato
	 * dado.
	 */
	public static String getString(String fechaHora, String formato) {
		try {
			return new SimpleDateFormat(formato).format(new SimpleDateFormat(
					DateUtils.FORMATO_FECHA_HORA).parse(fechaHora));
		} catch (ParseException le_e) {
			return fechaHora;
		}
	}

	/**
	 * Completa la cadena por la izquierda con el caracter dado hasta la
	 * longitud dada, recortandola si es mas larga.
	 */
	public static String getStringLeftPaddingFixed(String cadena,
			int longitud, char caracter) {
		StringBuffer lc_cadena = new StringBuffer(cadena == null ? "" : cadena
				.trim());
		while (lc_cadena.length() < longitud)
			lc_cadena.insert(0, caracter);
		return lc_cadena.substring(lc_cadena.length() - longitud);
	}

	/**
	 * Retorna la cadena sin espacios sobrantes y en mayusculas.
	 */
	public static String getStringNormalized(String cadena) {
		return cadena == null ? "" : cadena.trim().toUpperCase();
	}

	/**
	 * Inserta el separador cada tantos caracteres: ("00010002", "-", 4) da
	 * "0001-0002".
	 */
	public static String insertSplit(String cadena, String separador,
			int longitud) {
		StringBuffer lc_cadena = new StringBuffer();
		for (int i = 0; i < cadena.length(); i += longitud) {
			if (i > 0)
				lc_cadena.append(separador);
			lc_cadena.append(cadena.substring(i, Math.min(i + longitud, cadena
					.length())));
		}
		return lc_cadena.toString();
	}

	/**
	 * Reemplaza cada aparicion de buscar por reemplazo.
	 */
	public static String replace(String cadena, String buscar,
			String reemplazo) {
		return cadena == null ? "" : cadena.replace(buscar, reemplazo);
	}
}
