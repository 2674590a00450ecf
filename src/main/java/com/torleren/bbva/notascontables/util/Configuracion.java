/*
 * Reads notascontables.properties from the classpath root on the first lookup and keeps it for
 * later calls. Each lookup returns the system property of the same key when it is set, and
 * otherwise the file's value.
 */
package com.torleren.bbva.notascontables.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Valores de notascontables.properties; una propiedad de sistema de la misma
 * clave tiene prioridad.
 */
public class Configuracion {

	private static Properties propiedades;

	public static synchronized String getPropiedad(String clave) {
		if (propiedades == null) {
			Properties lo_propiedades = new Properties();
			try {
				InputStream lo_entrada = Configuracion.class
						.getResourceAsStream("/notascontables.properties");
				lo_propiedades.load(lo_entrada);
				lo_entrada.close();
				propiedades = lo_propiedades;
			} catch (IOException le_e) {
				// Only the message is kept, so the cause and its stack trace are dropped.
				throw new IllegalStateException(le_e.getMessage());
			}
		}
		// Both values are looked up on every call, so a system property set after the file was
		// loaded still takes priority.
		return System.getProperty(clave, propiedades.getProperty(clave));
	}
}
