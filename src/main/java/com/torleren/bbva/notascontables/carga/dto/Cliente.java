/*
 * Holds one customer record as five text fields: customer number, identification type,
 * identification number, check digit and full name. Each field has a plain getter and setter with
 * no validation.
 */
package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Cliente de Altamira.
 */
public class Cliente implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization can still read older streams after compatible changes
	 * such as added fields; changing a field's type breaks them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as an empty string, so a new instance returns non-null values until a
	 * setter is given null.
	 */
	private String numeroCliente = "";
	private String tipoIdentificacion = "";
	private String numeroIdentificacion = "";
	private String digitoVerificacion = "";
	private String nombreCompleto = "";

	public Cliente() {
		super();
	}

	public String getNumeroCliente() {
		return this.numeroCliente;
	}

	public void setNumeroCliente(String numeroCliente) {
		this.numeroCliente = numeroCliente;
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
