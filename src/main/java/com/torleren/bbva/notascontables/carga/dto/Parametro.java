package com.torleren.bbva.notascontables.carga.dto;

import java.io.Serializable;

/**
 * Fila de una lista de Altamira de codigo y nombre (divisas, perfiles, productos, listas de riesgo...).
 */
public class Parametro implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo = "";
	private String nombre = "";

	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
