/*
 * Serializable bean for one analysis unit: an int key, a branch code and name, a cross-reference
 * authorization text and a state.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Unidad de analisis.
 */
public class UnidadAnalisis implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * AccesoDatos.insertar sets this from the generated key, and the update and delete helpers
	 * locate the row by it.
	 */
	private int codigo = 0;
	private String codigoSucursal = "";
	private String nombreSucursal = "";
	private String autorizaReferenciaCruce = "";
	/**
	 * AccesoDatos.cambiarEstado toggles a stored "A" to "I" and anything else to "A".
	 */
	private String estado = "";

	public UnidadAnalisis() {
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

	public String getAutorizaReferenciaCruce() {
		return this.autorizaReferenciaCruce;
	}

	public void setAutorizaReferenciaCruce(String autorizaReferenciaCruce) {
		this.autorizaReferenciaCruce = autorizaReferenciaCruce;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
