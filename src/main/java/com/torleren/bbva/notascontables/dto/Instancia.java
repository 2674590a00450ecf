/*
 * Tracks one note through the approval flow. It holds the note's integer code, a filing number, an
 * origin branch, the current holder's user code and name, a role code, a free-text state and a
 * text creation timestamp. Integer references default to 0, so an unassigned holder shows as user
 * 0. The filing number and origin branch also exist in the note record and are set separately
 * here, so both copies must be updated to stay in step.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Instancia de una nota contable en el flujo de aprobacion.
 */
public class Instancia implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoNotaContable = 0;
	private String numeroRadicacion = "";
	private String codigoSucursalOrigen = "";
	private int codigoUsuarioActual = 0;
	/**
	 * Role under which the current user holds the instance; changing the user does not reset it.
	 */
	private int codigoRol = 0;
	private String nombreUsuarioActual = "";
	private String estado = "";
	private String fechaHoraCreacion = "";

	public Instancia() {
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

	public String getNumeroRadicacion() {
		return this.numeroRadicacion;
	}

	public void setNumeroRadicacion(String numeroRadicacion) {
		this.numeroRadicacion = numeroRadicacion;
	}

	public String getCodigoSucursalOrigen() {
		return this.codigoSucursalOrigen;
	}

	public void setCodigoSucursalOrigen(String codigoSucursalOrigen) {
		this.codigoSucursalOrigen = codigoSucursalOrigen;
	}

	public int getCodigoUsuarioActual() {
		return this.codigoUsuarioActual;
	}

	public void setCodigoUsuarioActual(int codigoUsuarioActual) {
		this.codigoUsuarioActual = codigoUsuarioActual;
	}

	public int getCodigoRol() {
		return this.codigoRol;
	}

	public void setCodigoRol(int codigoRol) {
		this.codigoRol = codigoRol;
	}

	public String getNombreUsuarioActual() {
		return this.nombreUsuarioActual;
	}

	public void setNombreUsuarioActual(String nombreUsuarioActual) {
		this.nombreUsuarioActual = nombreUsuarioActual;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getFechaHoraCreacion() {
		return this.fechaHoraCreacion;
	}

	public void setFechaHoraCreacion(String fechaHoraCreacion) {
		this.fechaHoraCreacion = fechaHoraCreacion;
	}
}
