/*
 * Serializable bean linking a user code and name to an analysis-unit code and name, with a state
 * text.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Padrino de una unidad de analisis.
 */
public class Padrino implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key property: AccesoDatos.insertar fills it from the generated key, and update, delete and
	 * state change find the row by it.
	 */
	private int codigo = 0;
	private int codigoUsuario = 0;
	private String nombreUsuario = "";
	private int codigoUnidadAnalisis = 0;
	private String nombreUnidadAnalisis = "";
	/**
	 * AccesoDatos.cambiarEstado turns a stored "A" into "I" and any other stored value, including
	 * "", into "A".
	 */
	private String estado = "";

	public Padrino() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoUsuario() {
		return this.codigoUsuario;
	}

	public void setCodigoUsuario(int codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public String getNombreUsuario() {
		return this.nombreUsuario;
	}

	public void setNombreUsuario(String nombreUsuario) {
		this.nombreUsuario = nombreUsuario;
	}

	public int getCodigoUnidadAnalisis() {
		return this.codigoUnidadAnalisis;
	}

	public void setCodigoUnidadAnalisis(int codigoUnidadAnalisis) {
		this.codigoUnidadAnalisis = codigoUnidadAnalisis;
	}

	public String getNombreUnidadAnalisis() {
		return this.nombreUnidadAnalisis;
	}

	public void setNombreUnidadAnalisis(String nombreUnidadAnalisis) {
		this.nombreUnidadAnalisis = nombreUnidadAnalisis;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
