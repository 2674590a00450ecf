/*
 * Pairs an integer code with an accounting account number kept as text, so leading zeros or
 * separators in the account are preserved unchanged.
 */
package com.torleren.bbva.notascontables.dto;

import java.io.Serializable;

/**
 * Cuenta contable COD.
 */
public class CuentaCOD implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigo = 0;
	private String cuentaContable = "";

	public CuentaCOD() {
		super();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getCuentaContable() {
		return this.cuentaContable;
	}

	public void setCuentaContable(String cuentaContable) {
		this.cuentaContable = cuentaContable;
	}
}
