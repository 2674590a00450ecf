/*
 * Describes one ledger account by its number, description and currency type. Two parallel groups
 * of three text fields set which origin centres and which destination centres may be used with it.
 * Every value is a string kept as given, with an empty string as default. Nothing here parses or
 * checks the values, so the format of the indicator, type and list fields is fixed by the code
 * that fills and reads the object.
 */
package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Cuenta del plan unico de cuentas (PUC).
 */
public class PUC implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeroCuenta = "";
	private String descripcion = "";
	private String tipoMoneda = "";
	/**
	 * Origin group: an indicator, a type and a list of authorised centres, all plain text.
	 */
	private String indicadorCentroOrigen = "";
	private String tipoCentroOrigenAutorizado = "";
	/**
	 * Held as one string; splitting it into individual centres is left to the caller.
	 */
	private String centrosOrigenAutorizados = "";
	/**
	 * Destination group, mirroring the origin group field for field.
	 */
	private String indicadorCentroDestino = "";
	private String tipoCentroDestinoAutorizado = "";
	private String centrosDestinoAutorizados = "";

	public PUC() {
		super();
	}

	public String getNumeroCuenta() {
		return this.numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTipoMoneda() {
		return this.tipoMoneda;
	}

	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}

	public String getIndicadorCentroOrigen() {
		return this.indicadorCentroOrigen;
	}

	public void setIndicadorCentroOrigen(String indicadorCentroOrigen) {
		this.indicadorCentroOrigen = indicadorCentroOrigen;
	}

	public String getTipoCentroOrigenAutorizado() {
		return this.tipoCentroOrigenAutorizado;
	}

	public void setTipoCentroOrigenAutorizado(String tipoCentroOrigenAutorizado) {
		this.tipoCentroOrigenAutorizado = tipoCentroOrigenAutorizado;
	}

	public String getCentrosOrigenAutorizados() {
		return this.centrosOrigenAutorizados;
	}

	public void setCentrosOrigenAutorizados(String centrosOrigenAutorizados) {
		this.centrosOrigenAutorizados = centrosOrigenAutorizados;
	}

	public String getIndicadorCentroDestino() {
		return this.indicadorCentroDestino;
	}

	public void setIndicadorCentroDestino(String indicadorCentroDestino) {
		this.indicadorCentroDestino = indicadorCentroDestino;
	}

	public String getTipoCentroDestinoAutorizado() {
		return this.tipoCentroDestinoAutorizado;
	}

	public void setTipoCentroDestinoAutorizado(String tipoCentroDestinoAutorizado) {
		this.tipoCentroDestinoAutorizado = tipoCentroDestinoAutorizado;
	}

	public String getCentrosDestinoAutorizados() {
		return this.centrosDestinoAutorizados;
	}

	public void setCentrosDestinoAutorizados(String centrosDestinoAutorizados) {
		this.centrosDestinoAutorizados = centrosDestinoAutorizados;
	}
}
