/*
 * Serializable bean of four int codes and four strings, including a date-time held as plain text.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Observacion sobre un tema de una instancia de nota contable.
 */
public class Observacion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * codigo is the property AccesoDatos writes the generated key into after an insert and binds
	 * in WHERE CODIGO = ? for updates and deletes.
	 */
	private int codigo = 0;
	private int codigoInstancia = 0;
	private int codigoTema = 0;
	/**
	 * If written through AccesoDatos as a CODIGO_ column, a 0 here is stored as NULL.
	 */
	private int codigoUsuario = 0;
	private String nombreUsuario = "";
	private String estadoInstancia = "";
	/**
	 * The date-time stays a String: AccesoDatos.mapear reads it with getString, so it holds the
	 * column's text form, and a NULL becomes "".
	 */
	private String fechaHora = "";
	private String notas = "";

	public Observacion() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoInstancia() {
		return this.codigoInstancia;
	}

	public void setCodigoInstancia(int codigoInstancia) {
		this.codigoInstancia = codigoInstancia;
	}

	public int getCodigoTema() {
		return this.codigoTema;
	}

	public void setCodigoTema(int codigoTema) {
		this.codigoTema = codigoTema;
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

	public String getEstadoInstancia() {
		return this.estadoInstancia;
	}

	public void setEstadoInstancia(String estadoInstancia) {
		this.estadoInstancia = estadoInstancia;
	}

	public String getFechaHora() {
		return this.fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getNotas() {
		return this.notas;
	}

	public void setNotas(String notas) {
		this.notas = notas;
	}
}
