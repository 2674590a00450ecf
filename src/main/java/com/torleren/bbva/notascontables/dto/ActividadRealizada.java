/*
 * Records one activity performed on an approval instance: which instance, which user did it and
 * when, the resulting state and outcome, and the code and name of a return cause. Integer keys
 * default to 0 and text fields to empty strings, so an unset reference reads as 0 rather than
 * null. The date and time is kept as text, and no format is enforced here.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Actividad realizada sobre una instancia de nota contable.
 */
public class ActividadRealizada implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	/**
	 * Refers to an instance only by its integer code; nothing here checks that the instance
	 * exists.
	 */
	private int codigoInstancia = 0;
	private int codigoUsuario = 0;
	private String nombreUsuario = "";
	private String fechaHora = "";
	private String estado = "";
	private String resultado = "";
	/**
	 * Stays 0 when no return cause is set. The matching name field is held separately and is not
	 * derived from this code.
	 */
	private int codigoCausalDevolucion = 0;
	private String nombreCausalDevolucion = "";

	public ActividadRealizada() {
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

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getResultado() {
		return this.resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public int getCodigoCausalDevolucion() {
		return this.codigoCausalDevolucion;
	}

	public void setCodigoCausalDevolucion(int codigoCausalDevolucion) {
		this.codigoCausalDevolucion = codigoCausalDevolucion;
	}

	public String getNombreCausalDevolucion() {
		return this.nombreCausalDevolucion;
	}

	public void setNombreCausalDevolucion(String nombreCausalDevolucion) {
		this.nombreCausalDevolucion = nombreCausalDevolucion;
	}
}
