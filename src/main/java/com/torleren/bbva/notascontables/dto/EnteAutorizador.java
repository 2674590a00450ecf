/*
 * Describes an authorising entity: its code, a module user given by integer code and name, a
 * branch given by text code and name, and a free-text state. The user code defaults to 0 while the
 * branch code defaults to an empty string, so an unset user and an unset branch look different to
 * callers.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Ente autorizador.
 */
public class EnteAutorizador implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoUsuarioModulo = 0;
	private String nombreUsuarioModulo = "";
	/**
	 * Branch codes are strings, like the origin branch fields in the note and instance records.
	 */
	private String codigoSucursal = "";
	private String nombreSucursal = "";
	private String estado = "";

	public EnteAutorizador() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoUsuarioModulo() {
		return this.codigoUsuarioModulo;
	}

	public void setCodigoUsuarioModulo(int codigoUsuarioModulo) {
		this.codigoUsuarioModulo = codigoUsuarioModulo;
	}

	public String getNombreUsuarioModulo() {
		return this.nombreUsuarioModulo;
	}

	public void setNombreUsuarioModulo(String nombreUsuarioModulo) {
		this.nombreUsuarioModulo = nombreUsuarioModulo;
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

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
