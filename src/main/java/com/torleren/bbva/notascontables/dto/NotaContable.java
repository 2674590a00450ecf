/*
 * Holds the header of an accounting note: its integer code, filing number and note type. It also
 * holds the concept and the event type, each as a code plus a name, along with the origin branch,
 * state, registration timestamp, registering user (code and name) and the code of its approval
 * instance. Each code-and-name pair is set separately, so changing one does not update the other.
 * Integer codes default to 0 and text fields to empty strings, and the timestamp is kept as text
 * with no format checked.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Nota contable.
 */
public class NotaContable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	/**
	 * The filing number is text, so leading zeros and separators are kept.
	 */
	private String numeroRadicacion = "";
	/**
	 * The note type is free text; nothing here limits it to known values.
	 */
	private String tipoNota = "";
	private int codigoConcepto = 0;
	private String nombreConcepto = "";
	private String codigoSucursalOrigen = "";
	private int codigoTipoEvento = 0;
	private String nombreTipoEvento = "";
	private String estado = "";
	private String fechaHoraRegistro = "";
	private int codigoUsuario = 0;
	private String nombreUsuario = "";
	/**
	 * Points to the instance record, which in turn holds this note's code in its own field.
	 * Setting one side does not set the other, so callers keep both in step.
	 */
	private int codigoInstancia = 0;

	public NotaContable() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNumeroRadicacion() {
		return this.numeroRadicacion;
	}

	public void setNumeroRadicacion(String numeroRadicacion) {
		this.numeroRadicacion = numeroRadicacion;
	}

	public String getTipoNota() {
		return this.tipoNota;
	}

	public void setTipoNota(String tipoNota) {
		this.tipoNota = tipoNota;
	}

	public int getCodigoConcepto() {
		return this.codigoConcepto;
	}

	public void setCodigoConcepto(int codigoConcepto) {
		this.codigoConcepto = codigoConcepto;
	}

	public String getNombreConcepto() {
		return this.nombreConcepto;
	}

	public void setNombreConcepto(String nombreConcepto) {
		this.nombreConcepto = nombreConcepto;
	}

	public String getCodigoSucursalOrigen() {
		return this.codigoSucursalOrigen;
	}

	public void setCodigoSucursalOrigen(String codigoSucursalOrigen) {
		this.codigoSucursalOrigen = codigoSucursalOrigen;
	}

	public int getCodigoTipoEvento() {
		return this.codigoTipoEvento;
	}

	public void setCodigoTipoEvento(int codigoTipoEvento) {
		this.codigoTipoEvento = codigoTipoEvento;
	}

	public String getNombreTipoEvento() {
		return this.nombreTipoEvento;
	}

	public void setNombreTipoEvento(String nombreTipoEvento) {
		this.nombreTipoEvento = nombreTipoEvento;
	}

	public String getEstado() {
		return this.estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getFechaHoraRegistro() {
		return this.fechaHoraRegistro;
	}

	public void setFechaHoraRegistro(String fechaHoraRegistro) {
		this.fechaHoraRegistro = fechaHoraRegistro;
	}

	public int getCodigoUsuario() {
		return this.codigoUsuario;
	}

	public void setCodigoUsuario(int codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public String getNombreUsuario() {
		return this.nombreUsuario;
	}

	public void setNombreUsuario(String nombreUsuario) {
		this.nombreUsuario = nombreUsuario;
	}

	public int getCodigoInstancia() {
		return this.codigoInstancia;
	}

	public void setCodigoInstancia(int codigoInstancia) {
		this.codigoInstancia = codigoInstancia;
	}
}
