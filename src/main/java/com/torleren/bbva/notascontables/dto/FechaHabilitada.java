/*
 * Links a branch, given by text code and name, to a number of enabled days kept as an int.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Dias habilitados de una sucursal.
 */
public class FechaHabilitada implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Record key, 0 until assigned.
	 */
	private int codigo = 0;
	private String codigoSucursal = "";
	private String nombreSucursal = "";
	/**
	 * Defaults to 0. No range is enforced, so negative or very large counts are stored as given.
	 */
	private int dias = 0;

	public FechaHabilitada() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getCodigoSucursal() {
		return this.codigoSucursal;
	}

	public void setCodigoSucursal(String codigoSucursal) {
		this.codigoSucursal = codigoSucursal;
	}

	public String getNombreSucursal() {
		return this.nombreSucursal;
	}

	public void setNombreSucursal(String nombreSucursal) {
		this.nombreSucursal = nombreSucursal;
	}

	public int getDias() {
		return this.dias;
	}

	public void setDias(int dias) {
		this.dias = dias;
	}
}
