/*
 * Holds one theme line of an accounting note: the note and theme it belongs to, whether it is
 * mandatory, and the accounting date. It has an entry account and a counter-entry account, each
 * with a nature and a destination branch. It also carries a currency and amount, two references,
 * two groups of party identity and contract fields, a description, two lists and a nested
 * operational-risk record. Text fields start empty, the amount at 0.0 and the flag at false, while
 * the date stays null until set. The lists and the nested record are created with each instance
 * and handed out by reference, so callers fill them in place.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Tema de una nota contable.
 */
public class NotaContableTema implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Own key, then the note it belongs to and the theme it applies; all three are 0 until set.
	 */
	private int codigo = 0;
	private int codigoNotaContable = 0;
	private int codigoTema = 0;
	private String nombreTema = "";
	/**
	 * Defaults to false, so a theme counts as optional unless a caller sets this flag.
	 */
	private boolean obligatorio = false;
	/**
	 * The only field with no initial value; getFechaContable returns null until setFechaContable
	 * is called.
	 */
	private Date fechaContable;
	/**
	 * Entry side: the account, its nature and its destination branch, all as text.
	 */
	private String partidaContable = "";
	private String naturalezaPartidaContable = "";
	private String codigoSucursalDestinoPartida = "";
	/**
	 * The counter-entry side mirrors the entry side. The two sides are independent, and nothing
	 * here checks that their natures differ.
	 */
	private String contrapartidaContable = "";
	private String naturalezaContrapartidaContable = "";
	private String codigoSucursalDestinoContraPartida = "";
	private String codigoDivisa = "";
	/**
	 * Three setters feed this Double: boxed, double and int. setMonto(1500) picks the int overload
	 * and stores 1500.0, while setMonto(null) can only match the boxed one and stores null.
	 */
	private Double monto = new Double(0);
	private String referencia1 = "";
	private String referencia2 = "";
	/**
	 * First identity group: type, number, check digit, full name and contract of one party. These
	 * match the third-party record's fields plus a contract.
	 */
	private String tipoIdentificacion1 = "";
	private String numeroIdentificacion1 = "";
	private String digitoVerificacion1 = "";
	private String nombreCompleto1 = "";
	private String contrato1 = "";
	/**
	 * Second identity group with the same five fields; the two groups are set and read
	 * independently.
	 */
	private String tipoIdentificacion2 = "";
	private String numeroIdentificacion2 = "";
	private String digitoVerificacion2 = "";
	private String nombreCompleto2 = "";
	private String contrato2 = "";
	private String descripcion = "";
	/**
	 * Raw ArrayLists, so element types are not checked at compile time and callers must cast what
	 * they read.
	 */
	private ArrayList impuestoTema = new ArrayList();
	private ArrayList anexoTema = new ArrayList();
	/**
	 * Created eagerly, so getRiesgoOperacional returns a non-null object unless a caller sets
	 * null.
	 */
	private RiesgoOperacional riesgoOperacional = new RiesgoOperacional();

	public NotaContableTema() {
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

	public int getCodigoTema() {
		return this.codigoTema;
	}

	public void setCodigoTema(int codigoTema) {
		this.codigoTema = codigoTema;
	}

	public String getNombreTema() {
		return this.nombreTema;
	}

	public void setNombreTema(String nombreTema) {
		this.nombreTema = nombreTema;
	}

	public boolean isObligatorio() {
		return this.obligatorio;
	}

	public void setObligatorio(boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

	public Date getFechaContable() {
		return this.fechaContable;
	}

	public void setFechaContable(Date fechaContable) {
		this.fechaContable = fechaContable;
	}

	public String getPartidaContable() {
		return this.partidaContable;
	}

	public void setPartidaContable(String partidaContable) {
		this.partidaContable = partidaContable;
	}

	public String getNaturalezaPartidaContable() {
		return this.naturalezaPartidaContable;
	}

	public void setNaturalezaPartidaContable(String naturalezaPartidaContable) {
		this.naturalezaPartidaContable = naturalezaPartidaContable;
	}

	public String getCodigoSucursalDestinoPartida() {
		return this.codigoSucursalDestinoPartida;
	}

	public void setCodigoSucursalDestinoPartida(String codigoSucursalDestinoPartida) {
		this.codigoSucursalDestinoPartida = codigoSucursalDestinoPartida;
	}

	public String getContrapartidaContable() {
		return this.contrapartidaContable;
	}

	public void setContrapartidaContable(String contrapartidaContable) {
		this.contrapartidaContable = contrapartidaContable;
	}

	public String getNaturalezaContrapartidaContable() {
		return this.naturalezaContrapartidaContable;
	}

	public void setNaturalezaContrapartidaContable(String naturalezaContrapartidaContable) {
		this.naturalezaContrapartidaContable = naturalezaContrapartidaContable;
	}

	public String getCodigoSucursalDestinoContraPartida() {
		return this.codigoSucursalDestinoContraPartida;
	}

	public void setCodigoSucursalDestinoContraPartida(String codigoSucursalDestinoContraPartida) {
		this.codigoSucursalDestinoContraPartida = codigoSucursalDestinoContraPartida;
	}

	public String getCodigoDivisa() {
		return this.codigoDivisa;
	}

	public void setCodigoDivisa(String codigoDivisa) {
		this.codigoDivisa = codigoDivisa;
	}

	public Double getMonto() {
		return this.monto;
	}

	public void setMonto(Double monto) {
		this.monto = monto;
	}

	public void setMonto(double monto) {
		this.monto = new Double(monto);
	}

	/**
	 * Widens the int to double before boxing, so setMonto(7) reads back as 7.0.
	 */
	public void setMonto(int monto) {
		this.monto = new Double(monto);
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

	public String getTipoIdentificacion1() {
		return this.tipoIdentificacion1;
	}

	public void setTipoIdentificacion1(String tipoIdentificacion1) {
		this.tipoIdentificacion1 = tipoIdentificacion1;
	}

	public String getNumeroIdentificacion1() {
		return this.numeroIdentificacion1;
	}

	public void setNumeroIdentificacion1(String numeroIdentificacion1) {
		this.numeroIdentificacion1 = numeroIdentificacion1;
	}

	public String getDigitoVerificacion1() {
		return this.digitoVerificacion1;
	}

	public void setDigitoVerificacion1(String digitoVerificacion1) {
		this.digitoVerificacion1 = digitoVerificacion1;
	}

	public String getNombreCompleto1() {
		return this.nombreCompleto1;
	}

	public void setNombreCompleto1(String nombreCompleto1) {
		this.nombreCompleto1 = nombreCompleto1;
	}

	public String getContrato1() {
		return this.contrato1;
	}

	public void setContrato1(String contrato1) {
		this.contrato1 = contrato1;
	}

	public String getTipoIdentificacion2() {
		return this.tipoIdentificacion2;
	}

	public void setTipoIdentificacion2(String tipoIdentificacion2) {
		this.tipoIdentificacion2 = tipoIdentificacion2;
	}

	public String getNumeroIdentificacion2() {
		return this.numeroIdentificacion2;
	}

	public void setNumeroIdentificacion2(String numeroIdentificacion2) {
		this.numeroIdentificacion2 = numeroIdentificacion2;
	}

	public String getDigitoVerificacion2() {
		return this.digitoVerificacion2;
	}

	public void setDigitoVerificacion2(String digitoVerificacion2) {
		this.digitoVerificacion2 = digitoVerificacion2;
	}

	public String getNombreCompleto2() {
		return this.nombreCompleto2;
	}

	public void setNombreCompleto2(String nombreCompleto2) {
		this.nombreCompleto2 = nombreCompleto2;
	}

	public String getContrato2() {
		return this.contrato2;
	}

	public void setContrato2(String contrato2) {
		this.contrato2 = contrato2;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this object.
	 */
	public ArrayList getImpuestoTema() {
		return this.impuestoTema;
	}

	/**
	 * Replaces the list reference; a null argument makes later reads of the list return null.
	 */
	public void setImpuestoTema(ArrayList impuestoTema) {
		this.impuestoTema = impuestoTema;
	}

	public ArrayList getAnexoTema() {
		return this.anexoTema;
	}

	public void setAnexoTema(ArrayList anexoTema) {
		this.anexoTema = anexoTema;
	}

	public RiesgoOperacional getRiesgoOperacional() {
		return this.riesgoOperacional;
	}

	/**
	 * Replaces the nested record reference; the previous record is no longer reachable through
	 * this object.
	 */
	public void setRiesgoOperacional(RiesgoOperacional riesgoOperacional) {
		this.riesgoOperacional = riesgoOperacional;
	}
}
