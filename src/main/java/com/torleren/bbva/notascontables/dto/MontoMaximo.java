/*
 * Holds, under a code and a name, a maximum amount and an alert amount for one currency, plus a
 * state. Both amounts are Doubles that start at 0.0, and each has a boxed and a primitive setter.
 * The class does not compare the two, so an alert amount above the maximum is accepted.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Monto maximo por divisa.
 */
public class MontoMaximo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String nombre = "";
	private String divisa = "";
	private Double montoMaximo = new Double(0);
	/**
	 * Threshold kept apart from the maximum. setMontoMaximoAlerta(1000.5) stores 1000.5, while the
	 * boxed setter also accepts null.
	 */
	private Double montoMaximoAlerta = new Double(0);
	private String estado = "";

	public MontoMaximo() {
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

	public String getDivisa() {
		return this.divisa;
	}

	public void setDivisa(String divisa) {
		this.divisa = divisa;
	}

	public Double getMontoMaximo() {
		return this.montoMaximo;
	}

	public void setMontoMaximo(Double montoMaximo) {
		this.montoMaximo = montoMaximo;
	}

	public void setMontoMaximo(double montoMaximo) {
		this.montoMaximo = new Double(montoMaximo);
	}

	public Double getMontoMaximoAlerta() {
		return this.montoMaximoAlerta;
	}

	public void setMontoMaximoAlerta(Double montoMaximoAlerta) {
		this.montoMaximoAlerta = montoMaximoAlerta;
	}

	public void setMontoMaximoAlerta(double montoMaximoAlerta) {
		this.montoMaximoAlerta = new Double(montoMaximoAlerta);
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
