/*
 * Carries a third party's identification type, number, check digit and full name as text. These
 * are the same identity fields as the customer record, without the customer number.
 */
package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Tercero de Altamira.
 */
public class Tercero implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields default to empty strings rather than null.
	 */
	private String tipoIdentificacion = "";
	private String numeroIdentificacion = "";
	/**
	 * Kept as text apart from the number; it is never computed or checked here.
	 */
	private String digitoVerificacion = "";
	private String nombreCompleto = "";

	public Tercero() {
		super();
	}

	public String getTipoIdentificacion() {
		return this.tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	public String getNumeroIdentificacion() {
		return this.numeroIdentificacion;
	}

	public void setNumeroIdentificacion(String numeroIdentificacion) {
		this.numeroIdentificacion = numeroIdentificacion;
	}

	public String getDigitoVerificacion() {
		return this.digitoVerificacion;
	}

	public void setDigitoVerificacion(String digitoVerificacion) {
		this.digitoVerificacion = digitoVerificacion;
	}

	public String getNombreCompleto() {
		return this.nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}
}
