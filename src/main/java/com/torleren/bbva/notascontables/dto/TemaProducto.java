/*
 * Serializable bean pairing an int topic code with a product code and a product name, both text.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Producto asociado a un tema.
 */
public class TemaProducto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no codigo property, so AccesoDatos.valor returns null for "codigo" and assigning a
	 * generated key does nothing.
	 */
	private int codigoTema = 0;
	private String codigoProducto = "";
	private String nombreProducto = "";

	public TemaProducto() {
		super();
	}

	public int getCodigoTema() {
		return this.codigoTema;
	}

	public void setCodigoTema(int codigoTema) {
		this.codigoTema = codigoTema;
	}

	public String getCodigoProducto() {
		return this.codigoProducto;
	}

	public void setCodigoProducto(String codigoProducto) {
		this.codigoProducto = codigoProducto;
	}

	public String getNombreProducto() {
		return this.nombreProducto;
	}

	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}
}
