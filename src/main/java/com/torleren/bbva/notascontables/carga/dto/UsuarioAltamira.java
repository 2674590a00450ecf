/*
 * Holds a user's employee code and name, the code and name of their area and of their profile, and
 * an email address, all as text that defaults to empty strings. Each code is paired with a display
 * name, but the object does not keep the pair consistent, so callers must set both.
 */
package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Usuario de Altamira.
 */
public class UsuarioAltamira implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigoEmpleado = "";
	private String nombre = "";
	private String codigoArea = "";
	private String nombreArea = "";
	private String codigoPerfil = "";
	private String nombrePerfil = "";
	/**
	 * Its accessors are named geteMail and seteMail, so code that looks it up by property name
	 * must use that spelling.
	 */
	private String eMail = "";

	public UsuarioAltamira() {
		super();
	}

	public String getCodigoEmpleado() {
		return this.codigoEmpleado;
	}

	public void setCodigoEmpleado(String codigoEmpleado) {
		this.codigoEmpleado = codigoEmpleado;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getCodigoArea() {
		return this.codigoArea;
	}

	public void setCodigoArea(String codigoArea) {
		this.codigoArea = codigoArea;
	}

	public String getNombreArea() {
		return this.nombreArea;
	}

	public void setNombreArea(String nombreArea) {
		this.nombreArea = nombreArea;
	}

	public String getCodigoPerfil() {
		return this.codigoPerfil;
	}

	public void setCodigoPerfil(String codigoPerfil) {
		this.codigoPerfil = codigoPerfil;
	}

	public String getNombrePerfil() {
		return this.nombrePerfil;
	}

	public void setNombrePerfil(String nombrePerfil) {
		this.nombrePerfil = nombrePerfil;
	}

	public String geteMail() {
		return this.eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}
}
