/*
 * Defines an accounting-note concept: its code, name and state, and the authorisation theme and
 * analysis unit it belongs to, each as an integer code plus a display name. It also holds several
 * text flags for origin and destination, supports, third-party authorisation and analysis
 * approval. Three lists of authorised centres are kept apart by branch, central area and special
 * centre. All flags and lists are strings stored exactly as given, so their encoding is decided
 * outside this class.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Concepto de nota contable.
 */
public class Concepto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String nombre = "";
	/**
	 * State is free text; nothing here restricts it to a fixed set of values.
	 */
	private String estado = "";
	/**
	 * Integer reference where 0 means unset. The name field that follows is a separate copy for
	 * display, and setting one leaves the other unchanged.
	 */
	private int codigoTemaAutorizacion = 0;
	private String nombreTemaAutorizacion = "";
	private int codigoUnidadAnalisis = 0;
	private String nombreUnidadAnalisis = "";
	/**
	 * These flags are plain strings, not booleans, so any value is accepted, including empty or
	 * null.
	 */
	private String origenDestino = "";
	private String soportes = "";
	private String autorizacionTercero = "";
	private String vistoBuenoAnalisis = "";
	/**
	 * One list per kind of centre, each held as a single string with no parsing done here.
	 */
	private String centrosAutorizadosSucursales = "";
	private String centrosAutorizadosAreasCentrales = "";
	private String centrosAutorizadosCentroEspecial = "";

	public Concepto() {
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

	public int getCodigoUnidadAnalisis() {
		return this.codigoUnidadAnalisis;
	}

	public void setCodigoUnidadAnalisis(int codigoUnidadAnalisis) {
		this.codigoUnidadAnalisis = codigoUnidadAnalisis;
	}

	public String getNombreUnidadAnalisis() {
		return this.nombreUnidadAnalisis;
	}

	public void setNombreUnidadAnalisis(String nombreUnidadAnalisis) {
		this.nombreUnidadAnalisis = nombreUnidadAnalisis;
	}

	public String getOrigenDestino() {
		return this.origenDestino;
	}

	public void setOrigenDestino(String origenDestino) {
		this.origenDestino = origenDestino;
	}

	public String getSoportes() {
		return this.soportes;
	}

	public void setSoportes(String soportes) {
		this.soportes = soportes;
	}

	public String getAutorizacionTercero() {
		return this.autorizacionTercero;
	}

	public void setAutorizacionTercero(String autorizacionTercero) {
		this.autorizacionTercero = autorizacionTercero;
	}

	public String getVistoBuenoAnalisis() {
		return this.vistoBuenoAnalisis;
	}

	public void setVistoBuenoAnalisis(String vistoBuenoAnalisis) {
		this.vistoBuenoAnalisis = vistoBuenoAnalisis;
	}

	public String getCentrosAutorizadosSucursales() {
		return this.centrosAutorizadosSucursales;
	}

	public void setCentrosAutorizadosSucursales(String centrosAutorizadosSucursales) {
		this.centrosAutorizadosSucursales = centrosAutorizadosSucursales;
	}

	public String getCentrosAutorizadosAreasCentrales() {
		return this.centrosAutorizadosAreasCentrales;
	}

	public void setCentrosAutorizadosAreasCentrales(String centrosAutorizadosAreasCentrales) {
		this.centrosAutorizadosAreasCentrales = centrosAutorizadosAreasCentrales;
	}

	public String getCentrosAutorizadosCentroEspecial() {
		return this.centrosAutorizadosCentroEspecial;
	}

	public void setCentrosAutorizadosCentroEspecial(String centrosAutorizadosCentroEspecial) {
		this.centrosAutorizadosCentroEspecial = centrosAutorizadosCentroEspecial;
	}
}
