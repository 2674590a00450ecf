/*
 * Serializable bean for a total per currency code, keyed by an int note code and a currency
 * string.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Total de una nota contable por divisa.
 */
public class NotaContableTotal implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigoNotaContable = 0;
	private String codigoDivisa = "";
	/**
	 * Boxed Double, so reflection in AccesoDatos matches setTotal(Double), and a null total can
	 * still be set through that setter.
	 */
	private Double total = new Double(0);

	public NotaContableTotal() {
		super();
	}

	public int getCodigoNotaContable() {
		return this.codigoNotaContable;
	}

	public void setCodigoNotaContable(int codigoNotaContable) {
		this.codigoNotaContable = codigoNotaContable;
	}

	public String getCodigoDivisa() {
		return this.codigoDivisa;
	}

	public void setCodigoDivisa(String codigoDivisa) {
		this.codigoDivisa = codigoDivisa;
	}

	public Double getTotal() {
		return this.total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	/**
	 * Primitive overload for direct callers; it boxes the value into a new Double.
	 */
	public void setTotal(double total) {
		this.total = new Double(total);
	}
}
