/*
 * Serializable bean pairing a topic code with a tax code and the tax name; it has no codigo
 * property.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Impuesto asociado a un tema.
 */
public class TemaImpuesto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Without getCodigo, AccesoDatos.insertar's assignment of the generated key finds no setter
	 * and leaves this bean unchanged.
	 */
	private int codigoTema = 0;
	private int codigoImpuesto = 0;
	private String nombreImpuesto = "";

	public TemaImpuesto() {
		super();
	}

	public int getCodigoTema() {
		return this.codigoTema;
	}

	public void setCodigoTema(int codigoTema) {
		this.codigoTema = codigoTema;
	}

	public int getCodigoImpuesto() {
		return this.codigoImpuesto;
	}

	public void setCodigoImpuesto(int codigoImpuesto) {
		this.codigoImpuesto = codigoImpuesto;
	}

	public String getNombreImpuesto() {
		return this.nombreImpuesto;
	}

	public void setNombreImpuesto(String nombreImpuesto) {
		this.nombreImpuesto = nombreImpuesto;
	}
}
