/*
 * Serializable bean for one tax entry: three int keys, the tax name, the base and calculated
 * amounts and an exonera text, all starting at 0 or "" so that an unset field matches what
 * AccesoDatos.mapear stores for a SQL NULL.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Impuesto de un tema de nota contable.
 */
public class NotaContableTemaImpuesto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoTemaNotaContable = 0;
	private int codigoImpuesto = 0;
	private String nombreImpuesto = "";
	private double base = 0;
	private double calculado = 0;
	private String exonera = "";

	public NotaContableTemaImpuesto() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoTemaNotaContable() {
		return this.codigoTemaNotaContable;
	}

	public void setCodigoTemaNotaContable(int codigoTemaNotaContable) {
		this.codigoTemaNotaContable = codigoTemaNotaContable;
	}

	public int getCodigoImpuesto() {
		return this.codigoImpuesto;
	}

	public void setCodigoImpuesto(int codigoImpuesto) {
		this.codigoImpuesto = codigoImpuesto;
	}

	public String getNombreImpuesto() {
		return this.nombreImpuesto;
	}

	public void setNombreImpuesto(String nombreImpuesto) {
		this.nombreImpuesto = nombreImpuesto;
	}

	public double getBase() {
		return this.base;
	}

	public void setBase(double base) {
		this.base = base;
	}

	/**
	 * This int overload only widens to double; AccesoDatos.asignar never chooses it, because it
	 * looks for a setter whose parameter type equals getBase's return type, double.
	 */
	public void setBase(int base) {
		this.base = base;
	}

	public double getCalculado() {
		return this.calculado;
	}

	public void setCalculado(double calculado) {
		this.calculado = calculado;
	}

	/**
	 * Same rule as setBase(int): mapping by reflection always uses the double overload.
	 */
	public void setCalculado(int calculado) {
		this.calculado = calculado;
	}

	public String getExonera() {
		return this.exonera;
	}

	public void setExonera(String exonera) {
		this.exonera = exonera;
	}
}
