/*
 * Describes a tax by its code, name, state and numeric value. It also holds the entry and
 * counter-entry account numbers as text.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Impuesto.
 */
public class Impuesto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String nombre = "";
	private String estado = "";
	/**
	 * Boxed, so it can be set from either a Double or a primitive double; it starts at 0.0.
	 */
	private Double valor = new Double(0);
	private String partidaContable = "";
	private String contraPartidaContable = "";

	public Impuesto() {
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

	public Double getValor() {
		return this.valor;
	}

	/**
	 * Stores the reference as given. Passing null makes getValor return null, and a caller that
	 * unboxes that result throws NullPointerException.
	 */
	public void setValor(Double valor) {
		this.valor = valor;
	}

	public void setValor(double valor) {
		this.valor = new Double(valor);
	}

	public String getPartidaContable() {
		return this.partidaContable;
	}

	public void setPartidaContable(String partidaContable) {
		this.partidaContable = partidaContable;
	}

	public String getContraPartidaContable() {
		return this.contraPartidaContable;
	}

	public void setContraPartidaContable(String contraPartidaContable) {
		this.contraPartidaContable = contraPartidaContable;
	}
}
