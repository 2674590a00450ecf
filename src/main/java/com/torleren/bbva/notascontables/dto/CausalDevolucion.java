/*
 * Holds a return cause as an integer code, a name and a state. The state is free text that
 * defaults to empty, and its values are not checked here.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Causal de devolucion de una nota contable.
 */
public class CausalDevolucion implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String nombre = "";
	private String estado = "";

	public CausalDevolucion() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
