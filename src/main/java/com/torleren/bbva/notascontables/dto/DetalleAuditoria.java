/*
 * Holds one changed field of an audit entry: its own code, an integer code for the audit entry,
 * the field name, and the old and new values as text.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Detalle de un registro de auditoria: campo, valor anterior y valor nuevo.
 */
public class DetalleAuditoria implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private int codigoAuditoria = 0;
	private String campo = "";
	/**
	 * Both values are strings whatever the column's real type, so numbers and dates must arrive
	 * already formatted. The empty default cannot be told apart from a value that was really
	 * empty.
	 */
	private String valorAnterior = "";
	private String valorNuevo = "";

	public DetalleAuditoria() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoAuditoria() {
		return this.codigoAuditoria;
	}

	public void setCodigoAuditoria(int codigoAuditoria) {
		this.codigoAuditoria = codigoAuditoria;
	}

	public String getCampo() {
		return this.campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getValorAnterior() {
		return this.valorAnterior;
	}

	public void setValorAnterior(String valorAnterior) {
		this.valorAnterior = valorAnterior;
	}

	public String getValorNuevo() {
		return this.valorNuevo;
	}

	public void setValorNuevo(String valorNuevo) {
		this.valorNuevo = valorNuevo;
	}
}
