package com.torleren.bbva.notascontables.servlet;

import java.util.ResourceBundle;

/**
 * Textos externalizados del modulo.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.torleren.bbva.notascontables.servlet.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Texto de la clave; MissingResourceException si no existe.
	 */
	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
