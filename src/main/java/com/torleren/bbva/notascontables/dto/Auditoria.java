/*
 * Header of one audit entry: an integer code, the user's code and name, a text timestamp, the
 * affected table and the operation performed. All values are stored as given, and the timestamp
 * and operation are free text with no format checked.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Registro de auditoria de una operacion sobre una tabla.
 */
public class Auditoria implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until a setter assigns a real code.
	 */
	private int codigo = 0;
	private int codigoUsuario = 0;
	private String nombreUsuario = "";
	private String fechaHora = "";
	private String tabla = "";
	private String operacion = "";

	public Auditoria() {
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

	public String getFechaHora() {
		return this.fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getTabla() {
		return this.tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public String getOperacion() {
		return this.operacion;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}
}
