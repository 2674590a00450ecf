/*
 * Describes one pending item attached to a crossing note: the note's integer code, the account and
 * branch, a reference, an accounting date, a currency, an amount and a nature, all stored as
 * given. Text fields start empty and the amount starts at 0.0. The date has no default, so
 * getFechaContable returns null until it is set.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;
import java.sql.Date;

/**
 * Partida pendiente de una nota contable de cruce.
 */
public class NotaContableCrucePartidaPendiente implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoNotaContable = 0;
	private String numeroCuenta = "";
	private String codigoSucursal = "";
	private String referencia = "";
	/**
	 * Uses java.sql.Date, the JDBC date type, and is left null by default.
	 */
	private Date fechaContable;
	private String divisa = "";
	/**
	 * Only a boxed setter exists, so a primitive double argument is autoboxed, and null is also
	 * accepted and later returned by getImporte.
	 */
	private Double importe = new Double(0);
	private String naturaleza = "";

	public NotaContableCrucePartidaPendiente() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoNotaContable() {
		return this.codigoNotaContable;
	}

	public void setCodigoNotaContable(int codigoNotaContable) {
		this.codigoNotaContable = codigoNotaContable;
	}

	public String getNumeroCuenta() {
		return this.numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}

	public String getCodigoSucursal() {
		return this.codigoSucursal;
	}

	public void setCodigoSucursal(String codigoSucursal) {
		this.codigoSucursal = codigoSucursal;
	}

	public String getReferencia() {
		return this.referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public Date getFechaContable() {
		return this.fechaContable;
	}

	public void setFechaContable(Date fechaContable) {
		this.fechaContable = fechaContable;
	}

	public String getDivisa() {
		return this.divisa;
	}

	public void setDivisa(String divisa) {
		this.divisa = divisa;
	}

	public Double getImporte() {
		return this.importe;
	}

	public void setImporte(Double importe) {
		this.importe = importe;
	}

	public String getNaturaleza() {
		return this.naturaleza;
	}

	public void setNaturaleza(String naturaleza) {
		this.naturaleza = naturaleza;
	}
}
