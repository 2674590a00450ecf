/*
 * Serializable bean of two int keys and sixteen text fields: name, state, a ledger entry and its
 * counter-entry each followed by a nature text, a currency type, and further flag, reference,
 * third-party and contract texts, all read and written through plain getters and setters.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Tema de un concepto.
 */
public class Tema implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key property: AccesoDatos.insertar stores the generated key here, and the shared update,
	 * delete and state-change helpers select the row with WHERE CODIGO = ?.
	 */
	private int codigo = 0;
	private int codigoConcepto = 0;
	private String nombre = "";
	/**
	 * AccesoDatos.cambiarEstado flips a stored "A" to "I" and sets any other stored value to "A".
	 */
	private String estado = "";
	private String partidaContable = "";
	/**
	 * The numbered fields map by name to columns such as NATURALEZA_1 or NATURALEZA1, because
	 * AccesoDatos drops underscores and ignores case before comparing.
	 */
	private String naturaleza1 = "";
	private String contraPartidaContable = "";
	private String naturaleza2 = "";
	private String tipoDivisa = "";
	private String obligatorio = "";
	private String activar = "";
	/**
	 * This is plain text, not a RiesgoOperacional object; AccesoDatos.mapear fills it with
	 * getString, and a NULL column becomes "".
	 */
	private String riesgoOperacional = "";
	private String referencia1 = "";
	private String referencia2 = "";
	private String tercero1 = "";
	private String tercero2 = "";
	private String contrato1 = "";
	private String contrato2 = "";

	public Tema() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoConcepto() {
		return this.codigoConcepto;
	}

	public void setCodigoConcepto(int codigoConcepto) {
		this.codigoConcepto = codigoConcepto;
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

	public String getPartidaContable() {
		return this.partidaContable;
	}

	public void setPartidaContable(String partidaContable) {
		this.partidaContable = partidaContable;
	}

	public String getNaturaleza1() {
		return this.naturaleza1;
	}

	public void setNaturaleza1(String naturaleza1) {
		this.naturaleza1 = naturaleza1;
	}

	public String getContraPartidaContable() {
		return this.contraPartidaContable;
	}

	public void setContraPartidaContable(String contraPartidaContable) {
		this.contraPartidaContable = contraPartidaContable;
	}

	public String getNaturaleza2() {
		return this.naturaleza2;
	}

	public void setNaturaleza2(String naturaleza2) {
		this.naturaleza2 = naturaleza2;
	}

	public String getTipoDivisa() {
		return this.tipoDivisa;
	}

	public void setTipoDivisa(String tipoDivisa) {
		this.tipoDivisa = tipoDivisa;
	}

	public String getObligatorio() {
		return this.obligatorio;
	}

	public void setObligatorio(String obligatorio) {
		this.obligatorio = obligatorio;
	}

	public String getActivar() {
		return this.activar;
	}

	public void setActivar(String activar) {
		this.activar = activar;
	}

	public String getRiesgoOperacional() {
		return this.riesgoOperacional;
	}

	public void setRiesgoOperacional(String riesgoOperacional) {
		this.riesgoOperacional = riesgoOperacional;
	}

	public String getReferencia1() {
		return this.referencia1;
	}

	public void setReferencia1(String referencia1) {
		this.referencia1 = referencia1;
	}

	public String getReferencia2() {
		return this.referencia2;
	}

	public void setReferencia2(String referencia2) {
		this.referencia2 = referencia2;
	}

	public String getTercero1() {
		return this.tercero1;
	}

	public void setTercero1(String tercero1) {
		this.tercero1 = tercero1;
	}

	public String getTercero2() {
		return this.tercero2;
	}

	public void setTercero2(String tercero2) {
		this.tercero2 = tercero2;
	}

	public String getContrato1() {
		return this.contrato1;
	}

	public void setContrato1(String contrato1) {
		this.contrato1 = contrato1;
	}

	public String getContrato2() {
		return this.contrato2;
	}

	public void setContrato2(String contrato2) {
		this.contrato2 = contrato2;
	}
}
