/*
 * Pairs a customer number with a contract number as two text fields. Both start empty, and the
 * setters store whatever they receive, including null.
 */
package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Contrato de un cliente de Altamira.
 */
public class Contrato implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain text with no check that a matching customer exists.
	 */
	private String numeroCliente = "";
	private String numeroContrato = "";

	public Contrato() {
		super();
	}

	public String getNumeroCliente() {
		return this.numeroCliente;
	}

	public void setNumeroCliente(String numeroCliente) {
		this.numeroCliente = numeroCliente;
	}

	public String getNumeroContrato() {
		return this.numeroContrato;
	}

	public void setNumeroContrato(String numeroContrato) {
		this.numeroContrato = numeroContrato;
	}
}
