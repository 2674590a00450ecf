/*
 * Serializable bean for a module user: an int key, employee code, name, an int role code with its
 * name, area and profile codes and names, an e-mail text and a state.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Usuario del modulo de notas contables.
 */
public class UsuarioModulo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String codigoEmpleado = "";
	private String nombre = "";
	/**
	 * When written through AccesoDatos as a CODIGO_ column, a role code of 0 is stored as NULL.
	 */
	private int codigoRol = 0;
	private String nombreRol = "";
	private String codigoAreaModificado = "";
	private String nombreAreaModificado = "";
	private String codigoPerfilModificado = "";
	private String nombrePerfilModificado = "";
	/**
	 * The accessors are spelled geteMailModificado and seteMailModificado. AccesoDatos still
	 * matches them to a column such as EMAIL_MODIFICADO, because it strips underscores and
	 * compares ignoring case, and auditar records the field as "eMailModificado".
	 */
	private String eMailModificado = "";
	/**
	 * AccesoDatos.cambiarEstado sets a stored "A" to "I" and any other value to "A".
	 */
	private String estado = "";

	public UsuarioModulo() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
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

	public int getCodigoRol() {
		return this.codigoRol;
	}

	public void setCodigoRol(int codigoRol) {
		this.codigoRol = codigoRol;
	}

	public String getNombreRol() {
		return this.nombreRol;
	}

	public void setNombreRol(String nombreRol) {
		this.nombreRol = nombreRol;
	}

	public String getCodigoAreaModificado() {
		return this.codigoAreaModificado;
	}

	public void setCodigoAreaModificado(String codigoAreaModificado) {
		this.codigoAreaModificado = codigoAreaModificado;
	}

	public String getNombreAreaModificado() {
		return this.nombreAreaModificado;
	}

	public void setNombreAreaModificado(String nombreAreaModificado) {
		this.nombreAreaModificado = nombreAreaModificado;
	}

	public String getCodigoPerfilModificado() {
		return this.codigoPerfilModificado;
	}

	public void setCodigoPerfilModificado(String codigoPerfilModificado) {
		this.codigoPerfilModificado = codigoPerfilModificado;
	}

	public String getNombrePerfilModificado() {
		return this.nombrePerfilModificado;
	}

	public void setNombrePerfilModificado(String nombrePerfilModificado) {
		this.nombrePerfilModificado = nombrePerfilModificado;
	}

	public String geteMailModificado() {
		return this.eMailModificado;
	}

	public void seteMailModificado(String eMailModificado) {
		this.eMailModificado = eMailModificado;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
