/*
 * Sets an authorised amount for a combination of role, authorisation theme and authorisation type,
 * each carried as an integer code plus a display name, with a free-text state. The amount is a
 * Double that starts at 0.0 and can be set from either a boxed or a primitive value. Nothing here
 * checks that the codes exist or that the amount is positive.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Monto autorizado general de un rol.
 */
public class MontoAutorizadoGeneral implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until a key is assigned.
	 */
	private int codigo = 0;
	private int codigoRol = 0;
	private String nombreRol = "";
	private int codigoTemaAutorizacion = 0;
	private String nombreTemaAutorizacion = "";
	private int codigoTipoAutorizacion = 0;
	private String nombreTipoAutorizacion = "";
	private Double monto = new Double(0);
	private String estado = "";

	public MontoAutorizadoGeneral() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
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

	public int getCodigoTemaAutorizacion() {
		return this.codigoTemaAutorizacion;
	}

	public void setCodigoTemaAutorizacion(int codigoTemaAutorizacion) {
		this.codigoTemaAutorizacion = codigoTemaAutorizacion;
	}

	public String getNombreTemaAutorizacion() {
		return this.nombreTemaAutorizacion;
	}

	public void setNombreTemaAutorizacion(String nombreTemaAutorizacion) {
		this.nombreTemaAutorizacion = nombreTemaAutorizacion;
	}

	public int getCodigoTipoAutorizacion() {
		return this.codigoTipoAutorizacion;
	}

	public void setCodigoTipoAutorizacion(int codigoTipoAutorizacion) {
		this.codigoTipoAutorizacion = codigoTipoAutorizacion;
	}

	public String getNombreTipoAutorizacion() {
		return this.nombreTipoAutorizacion;
	}

	public void setNombreTipoAutorizacion(String nombreTipoAutorizacion) {
		this.nombreTipoAutorizacion = nombreTipoAutorizacion;
	}

	public Double getMonto() {
		return this.monto;
	}

	/**
	 * Keeps the given reference, so a null argument is stored and returned by getMonto. The
	 * primitive overload below always stores a non-null value; for example, setMonto(2500000.0)
	 * reads back as 2500000.0.
	 */
	public void setMonto(Double monto) {
		this.monto = monto;
	}

	public void setMonto(double monto) {
		this.monto = new Double(monto);
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
