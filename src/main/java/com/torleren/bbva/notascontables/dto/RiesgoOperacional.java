/*
 * Serializable bean for an operational-risk record: three int keys, partial and total amounts as
 * boxed Doubles, two java.sql.Date event dates and five code strings. The defaults (0, "", and
 * null for dates) equal what AccesoDatos.mapear yields for NULL columns, since it maps NULL text
 * to "", NULL numbers to 0 and leaves NULL dates null.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;
import java.sql.Date;

/**
 * Riesgo operacional de un tema de nota contable.
 */
public class RiesgoOperacional implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoNotaContable = 0;
	private int codigoTemaNotaContable = 0;
	/**
	 * Boxed Doubles: the reflective setter lookup needs a setter taking Double, so
	 * setImporteParcial(Double) and setImporteTotal(Double) are the ones mapping uses, while the
	 * double overloads serve direct callers.
	 */
	private Double importeParcial = new Double(0);
	private Double importeTotal = new Double(0);
	/**
	 * No default: unlike the other fields these can be null, and AccesoDatos.texto writes null as
	 * "" in audit details.
	 */
	private Date fechaEvento;
	private Date fechaDescubrimientoEvento;
	/**
	 * These codes are Strings, so the rule in AccesoDatos.valores that turns a 0 in a CODIGO_
	 * column into NULL never applies to them; it only checks for an Integer 0.
	 */
	private String codigoTipoPerdida = "";
	private String codigoClaseRiesgo = "";
	private String codigoProceso = "";
	private String codigoLineaOperativa = "";
	private String codigoProducto = "";

	public RiesgoOperacional() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoNotaContable() {
		return this.codigoNotaContable;
	}

	public void setCodigoNotaContable(int codigoNotaContable) {
		this.codigoNotaContable = codigoNotaContable;
	}

	public int getCodigoTemaNotaContable() {
		return this.codigoTemaNotaContable;
	}

	public void setCodigoTemaNotaContable(int codigoTemaNotaContable) {
		this.codigoTemaNotaContable = codigoTemaNotaContable;
	}

	public Double getImporteParcial() {
		return this.importeParcial;
	}

	public void setImporteParcial(Double importeParcial) {
		this.importeParcial = importeParcial;
	}

	public void setImporteParcial(double importeParcial) {
		this.importeParcial = new Double(importeParcial);
	}

	public Double getImporteTotal() {
		return this.importeTotal;
	}

	public void setImporteTotal(Double importeTotal) {
		this.importeTotal = importeTotal;
	}

	public void setImporteTotal(double importeTotal) {
		this.importeTotal = new Double(importeTotal);
	}

	public Date getFechaEvento() {
		return this.fechaEvento;
	}

	public void setFechaEvento(Date fechaEvento) {
		this.fechaEvento = fechaEvento;
	}

	public Date getFechaDescubrimientoEvento() {
		return this.fechaDescubrimientoEvento;
	}

	public void setFechaDescubrimientoEvento(Date fechaDescubrimientoEvento) {
		this.fechaDescubrimientoEvento = fechaDescubrimientoEvento;
	}

	public String getCodigoTipoPerdida() {
		return this.codigoTipoPerdida;
	}

	public void setCodigoTipoPerdida(String codigoTipoPerdida) {
		this.codigoTipoPerdida = codigoTipoPerdida;
	}

	public String getCodigoClaseRiesgo() {
		return this.codigoClaseRiesgo;
	}

	public void setCodigoClaseRiesgo(String codigoClaseRiesgo) {
		this.codigoClaseRiesgo = codigoClaseRiesgo;
	}

	public String getCodigoProceso() {
		return this.codigoProceso;
	}

	public void setCodigoProceso(String codigoProceso) {
		this.codigoProceso = codigoProceso;
	}

	public String getCodigoLineaOperativa() {
		return this.codigoLineaOperativa;
	}

	public void setCodigoLineaOperativa(String codigoLineaOperativa) {
		this.codigoLineaOperativa = codigoLineaOperativa;
	}

	public String getCodigoProducto() {
		return this.codigoProducto;
	}

	public void setCodigoProducto(String codigoProducto) {
		this.codigoProducto = codigoProducto;
	}
}
