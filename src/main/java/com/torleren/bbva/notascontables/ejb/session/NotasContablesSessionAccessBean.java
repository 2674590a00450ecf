/*
 * Carries every read and write on the module's own tables, from parameter catalogs to the
 * accounting-note workflow. Catalog CRUD hands the table, column list, row and acting user to
 * AccesoDatos.escribir; multi-row changes open one connection, turn off autocommit, commit at the
 * end and, on SQLException, roll back and rethrow through AccesoDatos.error. A note moves through
 * its INSTANCIA row: crearInstanciaNotaContable assigns it to a branch approver,
 * siguienteActividad asks getRolSiguientePaso for the next role and getResponsable for who takes
 * it, and moverInstancia records each step. generarInterfazContable writes pre-closed notes to a
 * file and closes them.
 */
package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.dto.ActividadRealizada;
import com.torleren.bbva.notascontables.dto.Anexo;
import com.torleren.bbva.notascontables.dto.Auditoria;
import com.torleren.bbva.notascontables.dto.CausalDevolucion;
import com.torleren.bbva.notascontables.dto.CentroEspecial;
import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.CuentaCOD;
import com.torleren.bbva.notascontables.dto.DetalleAuditoria;
import com.torleren.bbva.notascontables.dto.EnteAutorizador;
import com.torleren.bbva.notascontables.dto.FechaHabilitada;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.MontoAutorizado;
import com.torleren.bbva.notascontables.dto.MontoAutorizadoGeneral;
import com.torleren.bbva.notascontables.dto.MontoMaximo;
import com.torleren.bbva.notascontables.dto.NotaContable;
import com.torleren.bbva.notascontables.dto.NotaContableCrucePartidaPendiente;
import com.torleren.bbva.notascontables.dto.NotaContableTema;
import com.torleren.bbva.notascontables.dto.NotaContableTemaImpuesto;
import com.torleren.bbva.notascontables.dto.NotaContableTotal;
import com.torleren.bbva.notascontables.dto.Observacion;
import com.torleren.bbva.notascontables.dto.Padrino;
import com.torleren.bbva.notascontables.dto.RiesgoOperacional;
import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaAutorizacion;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TemaProducto;
import com.torleren.bbva.notascontables.dto.TipoEvento;
import com.torleren.bbva.notascontables.dto.UnidadAnalisis;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;
import com.torleren.bbva.notascontables.util.DateUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Acceso a las tablas propias del modulo de Notas Contables.
 */
public class NotasContablesSessionAccessBean {

	/**
	 * LEFT JOINs keep users without a role or a USUARIO_ALTAMIRA row, and COALESCE then shows the
	 * employee code as the name. Callers append WHERE and ORDER BY, so this text must end without
	 * either.
	 */
	private static final String SQL_USUARIO_MODULO = "SELECT U.*, R.NOMBRE NOMBRE_ROL, COALESCE(A.NOMBRE, U.CODIGO_EMPLEADO) NOMBRE FROM USUARIO_MODULO U LEFT JOIN ROL R ON R.CODIGO = U.CODIGO_ROL "
			+ "LEFT JOIN USUARIO_ALTAMIRA A ON A.CODIGO_EMPLEADO = U.CODIGO_EMPLEADO";

	/**
	 * Fills both placeholders with the same uppercased pattern, e.g. 'caja' becomes '%CAJA%';
	 * every query passed here must carry exactly two ? marks.
	 */
	private Collection buscar(String sql, String palabraClave, Class clase)
			throws SQLException {
		return AccesoDatos.consultar(sql, new Object[] {
				"%" + palabraClave.toUpperCase() + "%",
				"%" + palabraClave.toUpperCase() + "%" }, clase);
	}

	/**
	 * One-element Integer array for queries keyed on a single numeric code.
	 */
	private Object[] parametro(int valor) {
		return new Object[] { new Integer(valor) };
	}

	// Roles

	public Rol getRol(Rol rol) throws RemoteException, NamingException,
			CreateException, SQLException {
		return (Rol) AccesoDatos.consultarUno(
				"SELECT * FROM ROL WHERE CODIGO = ?", parametro(rol
						.getCodigo()), Rol.class);
	}

	public Collection getRoles() throws RemoteException, NamingException,
			CreateException, SQLException {
		return AccesoDatos.consultar("SELECT * FROM ROL ORDER BY CODIGO", null,
				Rol.class);
	}

	public Collection getRolesPorEstado(Rol rol) throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM ROL WHERE ESTADO = ? ORDER BY CODIGO",
				new Object[] { rol.getEstado() }, Rol.class);
	}

	public Collection searchRol(String palabraClave) throws RemoteException,
			NamingException, CreateException, SQLException {
		// CAST lets a numeric code meet the same pattern, so '12' finds codes 12, 112 or 120 as
		// well as names containing '12'.
		return this.buscar(
				"SELECT * FROM ROL WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, Rol.class);
	}

	public void addRol(Rol rol, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
		// The column list leaves out CODIGO, and the same list is used on update; delete and state
		// change below pass null instead.
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "ROL", "NOMBRE, ESTADO",
				rol, codigoUsuario);
	}

	public void updateRol(Rol rol, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "ROL", "NOMBRE, ESTADO",
				rol, codigoUsuario);
	}

	public void deleteRol(Rol rol, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "ROL", null, rol,
				codigoUsuario);
	}

	public void changeEstadoRol(Rol rol, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "ROL", null, rol,
				codigoUsuario);
	}

	// Usuarios del modulo

	/**
	 * El usuario por codigo; sin codigo, por codigo de empleado.
	 */
	public UsuarioModulo getUsuarioModulo(UsuarioModulo usuarioModulo)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The code is bound twice: the second copy switches the employee branch on only when it is
		// 0. Codigo 12 finds user 12 alone; codigo 0 with employee 'E1' finds the user of that
		// employee.
		return (UsuarioModulo) AccesoDatos.consultarUno(SQL_USUARIO_MODULO
				+ " WHERE U.CODIGO = ? OR (? = 0 AND U.CODIGO_EMPLEADO = ?)",
				new Object[] { new Integer(usuarioModulo.getCodigo()),
						new Integer(usuarioModulo.getCodigo()),
						usuarioModulo.getCodigoEmpleado() },
				UsuarioModulo.class);
	}

	// Catalogos de parametros y auditoria

	private static final String SQL_UNIDAD_ANALISIS = "SELECT A.*, S.NOMBRE NOMBRE_SUCURSAL FROM UNIDAD_ANALISIS A LEFT JOIN SUCURSAL S ON S.CODIGO = A.CODIGO_SUCURSAL";
	/**
	 * Like the unit-of-analysis base above, joins SUCURSAL for the display name and leaves WHERE
	 * and ORDER BY to callers; alias S is what the search clauses match on.
	 */
	private static final String SQL_CENTRO_ESPECIAL = "SELECT C.*, S.NOMBRE NOMBRE_SUCURSAL FROM CENTRO_ESPECIAL C LEFT JOIN SUCURSAL S ON S.CODIGO = C.CODIGO_SUCURSAL";
	private static final String SQL_FECHA_HABILITADA = "SELECT F.*, S.NOMBRE NOMBRE_SUCURSAL FROM FECHA_HABILITADA F LEFT JOIN SUCURSAL S ON S.CODIGO = F.CODIGO_SUCURSAL";
	/**
	 * The employee code is exposed as NOMBRE_USUARIO; the LEFT JOIN keeps records whose user row
	 * no longer exists.
	 */
	private static final String SQL_AUDITORIA = "SELECT A.*, U.CODIGO_EMPLEADO NOMBRE_USUARIO FROM AUDITORIA A LEFT JOIN USUARIO_MODULO U ON U.CODIGO = A.CODIGO_USUARIO";

	public Collection getTemasAutorizacionPorEstado(
			TemaAutorizacion temaAutorizacion) throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA_AUTORIZACION WHERE ESTADO = ? ORDER BY NOMBRE",
				new Object[] { temaAutorizacion.getEstado() },
				TemaAutorizacion.class);
	}

	public UnidadAnalisis getUnidadAnalisis(UnidadAnalisis unidadAnalisis)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (UnidadAnalisis) AccesoDatos.consultarUno(SQL_UNIDAD_ANALISIS
				+ " WHERE A.CODIGO = ?", parametro(unidadAnalisis.getCodigo()),
				UnidadAnalisis.class);
	}

	public Collection getUnidadesAnalisisPorEstado(UnidadAnalisis unidadAnalisis)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(SQL_UNIDAD_ANALISIS
				+ " WHERE A.ESTADO = ? ORDER BY A.CODIGO_SUCURSAL",
				new Object[] { unidadAnalisis.getEstado() },
				UnidadAnalisis.class);
	}

	public Collection getUnidadesAnalisis() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_UNIDAD_ANALISIS
				+ " ORDER BY A.CODIGO_SUCURSAL", null, UnidadAnalisis.class);
	}

	public Collection searchUnidadAnalisis(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Matches on the joined branch name or on the branch code itself, so a unit whose branch
		// is missing from SUCURSAL can still be found by code.
		return this.buscar(SQL_UNIDAD_ANALISIS
				+ " WHERE UPPER(S.NOMBRE) LIKE ? OR A.CODIGO_SUCURSAL LIKE ? ORDER BY A.CODIGO_SUCURSAL",
				palabraClave, UnidadAnalisis.class);
	}

	public void addUnidadAnalisis(UnidadAnalisis unidadAnalisis,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "UNIDAD_ANALISIS",
				"CODIGO_SUCURSAL, AUTORIZA_REFERENCIA_CRUCE, ESTADO",
				unidadAnalisis, codigoUsuario);
	}

	public void updateUnidadAnalisis(UnidadAnalisis unidadAnalisis,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "UNIDAD_ANALISIS",
				"CODIGO_SUCURSAL, AUTORIZA_REFERENCIA_CRUCE, ESTADO",
				unidadAnalisis, codigoUsuario);
	}

	public void deleteUnidadAnalisis(UnidadAnalisis unidadAnalisis,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "UNIDAD_ANALISIS", null,
				unidadAnalisis, codigoUsuario);
	}

	public void changeEstadoUnidadAnalisis(UnidadAnalisis unidadAnalisis,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "UNIDAD_ANALISIS",
				null, unidadAnalisis, codigoUsuario);
	}

	public TipoEvento getTipoEvento(TipoEvento tipoEvento)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (TipoEvento) AccesoDatos.consultarUno(
				"SELECT * FROM TIPO_EVENTO WHERE CODIGO = ?",
				parametro(tipoEvento.getCodigo()), TipoEvento.class);
	}

	public Collection getTiposEvento() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TIPO_EVENTO ORDER BY CODIGO", null,
				TipoEvento.class);
	}

	public Collection searchTipoEvento(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM TIPO_EVENTO WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, TipoEvento.class);
	}

	public void addTipoEvento(TipoEvento tipoEvento, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "TIPO_EVENTO",
				"NOMBRE, ESTADO", tipoEvento, codigoUsuario);
	}

	public void updateTipoEvento(TipoEvento tipoEvento, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "TIPO_EVENTO",
				"NOMBRE, ESTADO", tipoEvento, codigoUsuario);
	}

	public void deleteTipoEvento(TipoEvento tipoEvento, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "TIPO_EVENTO", null,
				tipoEvento, codigoUsuario);
	}

	public void changeEstadoTipoEvento(TipoEvento tipoEvento,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "TIPO_EVENTO", null,
				tipoEvento, codigoUsuario);
	}

	public CausalDevolucion getCausalDevolucion(
			CausalDevolucion causalDevolucion) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (CausalDevolucion) AccesoDatos.consultarUno(
				"SELECT * FROM CAUSAL_DEVOLUCION WHERE CODIGO = ?",
				parametro(causalDevolucion.getCodigo()),
				CausalDevolucion.class);
	}

	public Collection getCausalesDevolucion() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM CAUSAL_DEVOLUCION ORDER BY CODIGO", null,
				CausalDevolucion.class);
	}

	public Collection searchCausalDevolucion(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM CAUSAL_DEVOLUCION WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, CausalDevolucion.class);
	}

	public void addCausalDevolucion(CausalDevolucion causalDevolucion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "CAUSAL_DEVOLUCION",
				"NOMBRE, ESTADO", causalDevolucion, codigoUsuario);
	}

	public void updateCausalDevolucion(CausalDevolucion causalDevolucion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "CAUSAL_DEVOLUCION",
				"NOMBRE, ESTADO", causalDevolucion, codigoUsuario);
	}

	public void deleteCausalDevolucion(CausalDevolucion causalDevolucion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "CAUSAL_DEVOLUCION", null,
				causalDevolucion, codigoUsuario);
	}

	public void changeEstadoCausalDevolucion(
			CausalDevolucion causalDevolucion, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "CAUSAL_DEVOLUCION",
				null, causalDevolucion, codigoUsuario);
	}

	public TemaAutorizacion getTemaAutorizacion(
			TemaAutorizacion temaAutorizacion) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (TemaAutorizacion) AccesoDatos.consultarUno(
				"SELECT * FROM TEMA_AUTORIZACION WHERE CODIGO = ?",
				parametro(temaAutorizacion.getCodigo()),
				TemaAutorizacion.class);
	}

	public Collection getTemasAutorizacion() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA_AUTORIZACION ORDER BY CODIGO", null,
				TemaAutorizacion.class);
	}

	public Collection searchTemaAutorizacion(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM TEMA_AUTORIZACION WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, TemaAutorizacion.class);
	}

	public void addTemaAutorizacion(TemaAutorizacion temaAutorizacion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "TEMA_AUTORIZACION",
				"NOMBRE, ESTADO", temaAutorizacion, codigoUsuario);
	}

	public void updateTemaAutorizacion(TemaAutorizacion temaAutorizacion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "TEMA_AUTORIZACION",
				"NOMBRE, ESTADO", temaAutorizacion, codigoUsuario);
	}

	public void deleteTemaAutorizacion(TemaAutorizacion temaAutorizacion,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "TEMA_AUTORIZACION", null,
				temaAutorizacion, codigoUsuario);
	}

	public void changeEstadoTemaAutorizacion(
			TemaAutorizacion temaAutorizacion, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "TEMA_AUTORIZACION",
				null, temaAutorizacion, codigoUsuario);
	}

	public Impuesto getImpuesto(Impuesto impuesto) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (Impuesto) AccesoDatos.consultarUno(
				"SELECT * FROM IMPUESTO WHERE CODIGO = ?", parametro(impuesto
						.getCodigo()), Impuesto.class);
	}

	public Collection getImpuestos() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar("SELECT * FROM IMPUESTO ORDER BY CODIGO",
				null, Impuesto.class);
	}

	public Collection searchImpuesto(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM IMPUESTO WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, Impuesto.class);
	}

	public void addImpuesto(Impuesto impuesto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "IMPUESTO",
				"NOMBRE, VALOR, PARTIDA_CONTABLE, CONTRA_PARTIDA_CONTABLE, ESTADO",
				impuesto, codigoUsuario);
	}

	public void updateImpuesto(Impuesto impuesto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "IMPUESTO",
				"NOMBRE, VALOR, PARTIDA_CONTABLE, CONTRA_PARTIDA_CONTABLE, ESTADO",
				impuesto, codigoUsuario);
	}

	public void deleteImpuesto(Impuesto impuesto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "IMPUESTO", null,
				impuesto, codigoUsuario);
	}

	public void changeEstadoImpuesto(Impuesto impuesto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "IMPUESTO", null,
				impuesto, codigoUsuario);
	}

	public MontoMaximo getMontoMaximo(MontoMaximo montoMaximo)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (MontoMaximo) AccesoDatos.consultarUno(
				"SELECT * FROM MONTO_MAXIMO WHERE CODIGO = ?",
				parametro(montoMaximo.getCodigo()), MontoMaximo.class);
	}

	public Collection getMontoMaximos() throws RemoteException,
			NamingException, CreateException, SQLException {
		// Listed and searched by currency rather than by code.
		return AccesoDatos.consultar(
				"SELECT * FROM MONTO_MAXIMO ORDER BY DIVISA", null,
				MontoMaximo.class);
	}

	public Collection searchMontoMaximo(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM MONTO_MAXIMO WHERE UPPER(NOMBRE) LIKE ? OR DIVISA LIKE ? ORDER BY DIVISA",
				palabraClave, MontoMaximo.class);
	}

	public void addMontoMaximo(MontoMaximo montoMaximo, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "MONTO_MAXIMO",
				"NOMBRE, DIVISA, MONTO_MAXIMO, MONTO_MAXIMO_ALERTA, ESTADO",
				montoMaximo, codigoUsuario);
	}

	public void updateMontoMaximo(MontoMaximo montoMaximo, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "MONTO_MAXIMO",
				"NOMBRE, DIVISA, MONTO_MAXIMO, MONTO_MAXIMO_ALERTA, ESTADO",
				montoMaximo, codigoUsuario);
	}

	public void deleteMontoMaximo(MontoMaximo montoMaximo, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "MONTO_MAXIMO", null,
				montoMaximo, codigoUsuario);
	}

	public void changeEstadoMontoMaximo(MontoMaximo montoMaximo,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "MONTO_MAXIMO", null,
				montoMaximo, codigoUsuario);
	}

	public CentroEspecial getCentroEspecial(CentroEspecial centroEspecial)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (CentroEspecial) AccesoDatos.consultarUno(SQL_CENTRO_ESPECIAL
				+ " WHERE C.CODIGO = ?", parametro(centroEspecial.getCodigo()),
				CentroEspecial.class);
	}

	public Collection getCentrosEspeciales() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_CENTRO_ESPECIAL
				+ " ORDER BY C.CODIGO_SUCURSAL", null, CentroEspecial.class);
	}

	public Collection searchCentroEspecial(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(SQL_CENTRO_ESPECIAL
				+ " WHERE UPPER(S.NOMBRE) LIKE ? OR C.CODIGO_SUCURSAL LIKE ? ORDER BY C.CODIGO_SUCURSAL",
				palabraClave, CentroEspecial.class);
	}

	public void addCentroEspecial(CentroEspecial centroEspecial,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "CENTRO_ESPECIAL",
				"CODIGO_SUCURSAL, ESTADO", centroEspecial, codigoUsuario);
	}

	public void updateCentroEspecial(CentroEspecial centroEspecial,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "CENTRO_ESPECIAL",
				"CODIGO_SUCURSAL, ESTADO", centroEspecial, codigoUsuario);
	}

	public void deleteCentroEspecial(CentroEspecial centroEspecial,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "CENTRO_ESPECIAL", null,
				centroEspecial, codigoUsuario);
	}

	public void changeEstadoCentroEspecial(CentroEspecial centroEspecial,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "CENTRO_ESPECIAL",
				null, centroEspecial, codigoUsuario);
	}

	public CuentaCOD getCuentaCOD(CuentaCOD cuentaCOD) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (CuentaCOD) AccesoDatos.consultarUno(
				"SELECT * FROM CUENTA_COD WHERE CODIGO = ?",
				parametro(cuentaCOD.getCodigo()), CuentaCOD.class);
	}

	public Collection getCuentasCOD() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM CUENTA_COD ORDER BY CUENTA_CONTABLE", null,
				CuentaCOD.class);
	}

	public Collection searchCuentaCOD(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(
				"SELECT * FROM CUENTA_COD WHERE CUENTA_CONTABLE LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CUENTA_CONTABLE",
				palabraClave, CuentaCOD.class);
	}

	public void addCuentaCOD(CuentaCOD cuentaCOD, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "CUENTA_COD",
				"CUENTA_CONTABLE", cuentaCOD, codigoUsuario);
	}

	public void updateCuentaCOD(CuentaCOD cuentaCOD, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "CUENTA_COD",
				"CUENTA_CONTABLE", cuentaCOD, codigoUsuario);
	}

	public void deleteCuentaCOD(CuentaCOD cuentaCOD, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "CUENTA_COD", null,
				cuentaCOD, codigoUsuario);
	}

	/**
	 * Temas cuya partida es la partida dada o cuya contrapartida es la
	 * contrapartida dada.
	 */
	public Collection getTemasPorPartidaOContraPartida(Tema tema)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// A row matches on either side, so a theme can come back for its contrapartida even when
		// its partida differs from the given one.
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA WHERE PARTIDA_CONTABLE = ? OR CONTRA_PARTIDA_CONTABLE = ? ORDER BY CODIGO",
				new Object[] { tema.getPartidaContable(),
						tema.getContraPartidaContable() }, Tema.class);
	}

	public FechaHabilitada getFechaHabilitada(FechaHabilitada fechaHabilitada)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (FechaHabilitada) AccesoDatos.consultarUno(SQL_FECHA_HABILITADA
				+ " WHERE F.CODIGO = ?", parametro(fechaHabilitada.getCodigo()),
				FechaHabilitada.class);
	}

	public Collection getFechasHabilitadas() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_FECHA_HABILITADA
				+ " ORDER BY F.CODIGO_SUCURSAL", null, FechaHabilitada.class);
	}

	public Collection searchFechaHabilitada(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(SQL_FECHA_HABILITADA
				+ " WHERE UPPER(S.NOMBRE) LIKE ? OR F.CODIGO_SUCURSAL LIKE ? ORDER BY F.CODIGO_SUCURSAL",
				palabraClave, FechaHabilitada.class);
	}

	public void addFechaHabilitada(FechaHabilitada fechaHabilitada,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "FECHA_HABILITADA",
				"CODIGO_SUCURSAL, DIAS", fechaHabilitada, codigoUsuario);
	}

	public void updateFechaHabilitada(FechaHabilitada fechaHabilitada,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "FECHA_HABILITADA",
				"CODIGO_SUCURSAL, DIAS", fechaHabilitada, codigoUsuario);
	}

	/**
	 * Pone los dias dados a todas las sucursales (opcion "T") o a las
	 * sucursales dadas, en una transaccion.
	 */
	public void updateTodasFechasHabilitadas(int dias, String opcion,
			String[] sucursales, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
		// A null list acts as an empty one, so with an option other than 'T' no row changes.
		Collection lo_sucursales = Arrays.asList(sucursales == null ? new String[0]
				: sucursales);
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			// Reading and updating on the same connection keeps the whole sweep inside one
			// transaction.
			Iterator it = AccesoDatos.consultar(lo_con,
					"SELECT * FROM FECHA_HABILITADA ORDER BY CODIGO", null,
					FechaHabilitada.class).iterator();
			while (it.hasNext()) {
				FechaHabilitada lo_fecha = (FechaHabilitada) it.next();
				// Option 'T' updates every row; any other option updates only rows whose branch
				// code is in the list. With option 'X' and {'0010'}, only the '0010' row receives
				// the new dias.
				if (opcion.equals("T")
						|| lo_sucursales.contains(lo_fecha.getCodigoSucursal())) {
					lo_fecha.setDias(dias);
					// Only DIAS is written, through actualizar on this connection, so a failure
					// later in the loop also undoes the rows already updated.
					AccesoDatos.actualizar(lo_con, "FECHA_HABILITADA", "DIAS",
							lo_fecha, codigoUsuario);
				}
			}
			lo_con.commit();
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	public void deleteFechaHabilitada(FechaHabilitada fechaHabilitada,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "FECHA_HABILITADA", null,
				fechaHabilitada, codigoUsuario);
	}

	public Collection getRegistrosAuditoria() throws RemoteException,
			NamingException, CreateException, SQLException {
		// Newest first, by descending code.
		return AccesoDatos.consultar(SQL_AUDITORIA + " ORDER BY A.CODIGO DESC",
				null, Auditoria.class);
	}

	/**
	 * Registros cuya tabla, operacion, fecha-hora o codigo de empleado
	 * contiene la palabra, o cuyo codigo la contiene.
	 */
	public Collection searchRegistrosAuditoria(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// CONCAT_WS joins the four values with spaces so one pattern can hit any of them; the
		// second placeholder matches the record code as text.
		return this.buscar(SQL_AUDITORIA
				+ " WHERE UPPER(CONCAT_WS(' ', A.TABLA, A.OPERACION, A.FECHA_HORA, U.CODIGO_EMPLEADO)) LIKE ?"
				+ " OR CAST(A.CODIGO AS VARCHAR) LIKE ? ORDER BY A.CODIGO DESC",
				palabraClave, Auditoria.class);
	}

	public Auditoria getRegistroAuditoria(int codigoAuditoria)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (Auditoria) AccesoDatos.consultarUno(SQL_AUDITORIA
				+ " WHERE A.CODIGO = ?", parametro(codigoAuditoria),
				Auditoria.class);
	}

	public Collection getDetalleAuditoriaPorCodigoAuditoria(int codigoAuditoria)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Details of one audit record, in code order.
		return AccesoDatos.consultar(
				"SELECT * FROM DETALLE_AUDITORIA WHERE CODIGO_AUDITORIA = ? ORDER BY CODIGO",
				parametro(codigoAuditoria), DetalleAuditoria.class);
	}

	// Conceptos y temas

	private static final String SQL_CONCEPTO = "SELECT C.*, T.NOMBRE NOMBRE_TEMA_AUTORIZACION, S.NOMBRE NOMBRE_UNIDAD_ANALISIS FROM CONCEPTO C "
			+ "LEFT JOIN TEMA_AUTORIZACION T ON T.CODIGO = C.CODIGO_TEMA_AUTORIZACION LEFT JOIN UNIDAD_ANALISIS U ON U.CODIGO = C.CODIGO_UNIDAD_ANALISIS "
			+ "LEFT JOIN SUCURSAL S ON S.CODIGO = U.CODIGO_SUCURSAL";

	/**
	 * Correlated on alias C of CONCEPTO; it begins with a space but no AND, so it is appended
	 * right after 'AND' in queries built on SQL_CONCEPTO. It keeps concepts with at least one
	 * active theme.
	 */
	private static final String SQL_CONCEPTO_CON_TEMAS = " EXISTS (SELECT 1 FROM TEMA TE WHERE TE.CODIGO_CONCEPTO = C.CODIGO AND TE.ESTADO = 'A')";

	/**
	 * Shared by add and update so both write the same fields, including the three centro flags
	 * read by getSucursalesPorConcepto and searchConceptoParaNotaContable.
	 */
	private static final String COLUMNAS_CONCEPTO = "NOMBRE, CODIGO_TEMA_AUTORIZACION, CODIGO_UNIDAD_ANALISIS, ORIGEN_DESTINO, SOPORTES, AUTORIZACION_TERCERO, "
			+ "VISTO_BUENO_ANALISIS, CENTROS_AUTORIZADOS_SUCURSALES, CENTROS_AUTORIZADOS_AREAS_CENTRALES, CENTROS_AUTORIZADOS_CENTRO_ESPECIAL, ESTADO";

	/**
	 * Column list for theme insert and update inside escribirTema.
	 */
	private static final String COLUMNAS_TEMA = "CODIGO_CONCEPTO, NOMBRE, PARTIDA_CONTABLE, NATURALEZA1, CONTRA_PARTIDA_CONTABLE, NATURALEZA2, TIPO_DIVISA, "
			+ "OBLIGATORIO, ACTIVAR, RIESGO_OPERACIONAL, REFERENCIA1, REFERENCIA2, TERCERO1, TERCERO2, CONTRATO1, CONTRATO2, ESTADO";

	public Concepto getConcepto(Concepto concepto) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (Concepto) AccesoDatos.consultarUno(SQL_CONCEPTO
				+ " WHERE C.CODIGO = ?", parametro(concepto.getCodigo()),
				Concepto.class);
	}

	public Collection getConceptos() throws RemoteException, NamingException,
			CreateException, SQLException {
		return AccesoDatos.consultar(SQL_CONCEPTO + " ORDER BY C.NOMBRE", null,
				Concepto.class);
	}

	public Collection getConceptosPorEstado(Concepto concepto)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(SQL_CONCEPTO
				+ " WHERE C.ESTADO = ? ORDER BY C.NOMBRE",
				new Object[] { concepto.getEstado() }, Concepto.class);
	}

	/**
	 * Los conceptos del estado dado con algun tema activo: con los que se
	 * registra una nota.
	 */
	public Collection getConceptosPorEstadoParaConcepto(Concepto concepto)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The concatenation relies on SQL_CONCEPTO_CON_TEMAS starting with a space after 'AND'.
		return AccesoDatos.consultar(SQL_CONCEPTO + " WHERE C.ESTADO = ? AND"
				+ SQL_CONCEPTO_CON_TEMAS + " ORDER BY C.NOMBRE",
				new Object[] { concepto.getEstado() }, Concepto.class);
	}

	/**
	 * Por nombre o codigo, del estado dado ("" cualquiera).
	 */
	public Collection searchConcepto(String palabraClave, String estado)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The state is bound twice: with '' the first test is true and the state is ignored; with
		// 'A' only active concepts remain.
		return AccesoDatos.consultar(SQL_CONCEPTO
				+ " WHERE (UPPER(C.NOMBRE) LIKE ? OR CAST(C.CODIGO AS VARCHAR) LIKE ?) AND (? = '' OR C.ESTADO = ?) ORDER BY C.NOMBRE",
				new Object[] { "%" + palabraClave.toUpperCase() + "%",
						"%" + palabraClave.toUpperCase() + "%", estado, estado },
				Concepto.class);
	}

	/**
	 * Los conceptos activos con algun tema activo, por nombre o codigo, que
	 * autorizan el area del usuario: tipoArea "S" sucursal o "A" area central
	 * (SUCURSAL.TIPO del area), o codigoArea de un centro especial activo. Sin
	 * tipoArea no filtra por area.
	 */
	public Collection searchConceptoParaNotaContable(String palabraClave,
			String tipoArea, String codigoArea) throws RemoteException,
			NamingException, CreateException, SQLException {
		// tipoArea is bound three times and codigoArea once, in placeholder order. With tipoArea
		// 'S' a concept qualifies if it allows branches, or if it allows special centers and
		// codigoArea has an active CENTRO_ESPECIAL row; with '' every active concept with an
		// active theme qualifies.
		return AccesoDatos.consultar(SQL_CONCEPTO + " WHERE C.ESTADO = 'A' AND"
				+ SQL_CONCEPTO_CON_TEMAS
				+ " AND (UPPER(C.NOMBRE) LIKE ? OR CAST(C.CODIGO AS VARCHAR) LIKE ?) AND (? = ''"
				+ " OR (? = 'S' AND C.CENTROS_AUTORIZADOS_SUCURSALES = 'S') OR (? = 'A' AND C.CENTROS_AUTORIZADOS_AREAS_CENTRALES = 'S')"
				+ " OR (C.CENTROS_AUTORIZADOS_CENTRO_ESPECIAL = 'S' AND EXISTS (SELECT 1 FROM CENTRO_ESPECIAL E WHERE E.CODIGO_SUCURSAL = ? AND E.ESTADO = 'A')))"
				+ " ORDER BY C.NOMBRE", new Object[] {
				"%" + palabraClave.toUpperCase() + "%",
				"%" + palabraClave.toUpperCase() + "%", tipoArea, tipoArea,
				tipoArea, codigoArea }, Concepto.class);
	}

	public void addConcepto(Concepto concepto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "CONCEPTO",
				COLUMNAS_CONCEPTO, concepto, codigoUsuario);
	}

	public void updateConcepto(Concepto concepto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "CONCEPTO",
				COLUMNAS_CONCEPTO, concepto, codigoUsuario);
	}

	public void deleteConcepto(Concepto concepto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "CONCEPTO", null, concepto,
				codigoUsuario);
	}

	public void changeEstadoConcepto(Concepto concepto, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "CONCEPTO", null,
				concepto, codigoUsuario);
	}

	public Tema getTema(Tema tema) throws RemoteException, NamingException,
			CreateException, SQLException {
		return (Tema) AccesoDatos.consultarUno(
				"SELECT * FROM TEMA WHERE CODIGO = ?", parametro(tema
						.getCodigo()), Tema.class);
	}

	/**
	 * Returns every theme of the concept whatever its state; getTemasPorConceptoYEstado narrows by
	 * state.
	 */
	public Collection getTemasPorConcepto(Tema tema) throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA WHERE CODIGO_CONCEPTO = ? ORDER BY CODIGO",
				parametro(tema.getCodigoConcepto()), Tema.class);
	}

	public Collection getTemasPorConceptoYEstado(Tema tema)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA WHERE CODIGO_CONCEPTO = ? AND ESTADO = ? ORDER BY CODIGO",
				new Object[] { new Integer(tema.getCodigoConcepto()),
						tema.getEstado() }, Tema.class);
	}

	public Collection searchTema(int codigoConcepto, String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The concept code is always bound, so the search never crosses into other concepts.
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA WHERE CODIGO_CONCEPTO = ? AND (UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ?) ORDER BY CODIGO",
				new Object[] { new Integer(codigoConcepto),
						"%" + palabraClave.toUpperCase() + "%",
						"%" + palabraClave.toUpperCase() + "%" }, Tema.class);
	}

	/**
	 * The inner join drops theme links whose tax no longer exists; products use a LEFT JOIN below
	 * and keep such links.
	 */
	public Collection getImpuestosPorTema(int codigoTema)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT T.*, I.NOMBRE NOMBRE_IMPUESTO FROM TEMA_IMPUESTO T JOIN IMPUESTO I ON I.CODIGO = T.CODIGO_IMPUESTO "
						+ "WHERE T.CODIGO_TEMA = ? ORDER BY T.CODIGO_IMPUESTO",
				parametro(codigoTema), TemaImpuesto.class);
	}

	public Collection getProductosPorTema(int codigoTema)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT T.*, P.NOMBRE NOMBRE_PRODUCTO FROM TEMA_PRODUCTO T LEFT JOIN PRODUCTO P ON P.CODIGO = T.CODIGO_PRODUCTO "
						+ "WHERE T.CODIGO_TEMA = ? ORDER BY T.CODIGO_PRODUCTO",
				parametro(codigoTema), TemaProducto.class);
	}

	public Collection getImpuestosPorEstado(Impuesto impuesto)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM IMPUESTO WHERE ESTADO = ? ORDER BY NOMBRE",
				new Object[] { impuesto.getEstado() }, Impuesto.class);
	}

	public CuentaCOD getCuentaCODPorCuentaContable(CuentaCOD cuentaCOD)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Keyed on the account number; the carrier's code is ignored.
		return (CuentaCOD) AccesoDatos.consultarUno(
				"SELECT * FROM CUENTA_COD WHERE CUENTA_CONTABLE = ?",
				new Object[] { cuentaCOD.getCuentaContable() }, CuentaCOD.class);
	}

	/**
	 * Reemplaza los impuestos (TemaImpuesto) y productos (TemaProducto) del
	 * tema por los dados, con su auditoria.
	 */
	private void guardarImpuestosYProductos(Connection con, int codigoTema,
			Collection impuestos, Collection productos, int codigoUsuario)
			throws SQLException {
		// Existing rows are read and audited as ELIMINAR before the DELETE, since afterwards they
		// can no longer be read.
		Iterator it = AccesoDatos.consultar(con,
				"SELECT * FROM TEMA_IMPUESTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema), TemaImpuesto.class).iterator();
		while (it.hasNext())
			AccesoDatos.auditar(con, codigoUsuario, "TEMA_IMPUESTO",
					"ELIMINAR", it.next(), null);
		it = AccesoDatos.consultar(con,
				"SELECT * FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema), TemaProducto.class).iterator();
		while (it.hasNext())
			AccesoDatos.auditar(con, codigoUsuario, "TEMA_PRODUCTO",
					"ELIMINAR", it.next(), null);
		// Every link of the theme is removed and the given lists inserted anew, so empty lists
		// leave the theme with no taxes or products.
		AccesoDatos.ejecutar(con,
				"DELETE FROM TEMA_IMPUESTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema));
		AccesoDatos.ejecutar(con,
				"DELETE FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema));
		for (it = impuestos.iterator(); it.hasNext();) {
			TemaImpuesto lo_impuesto = (TemaImpuesto) it.next();
			// The theme code is stamped on each item, overriding whatever the caller set.
			lo_impuesto.setCodigoTema(codigoTema);
			AccesoDatos.insertar(con, "TEMA_IMPUESTO",
					"CODIGO_TEMA, CODIGO_IMPUESTO", lo_impuesto, codigoUsuario);
		}
		for (it = productos.iterator(); it.hasNext();) {
			TemaProducto lo_producto = (TemaProducto) it.next();
			lo_producto.setCodigoTema(codigoTema);
			AccesoDatos.insertar(con, "TEMA_PRODUCTO",
					"CODIGO_TEMA, CODIGO_PRODUCTO", lo_producto, codigoUsuario);
		}
	}

	/**
	 * Alta, modificacion o baja (AccesoDatos.INSERTAR, ACTUALIZAR, ELIMINAR)
	 * del tema con sus impuestos y productos, en una transaccion.
	 */
	private void escribirTema(int operacion, Tema tema, Collection impuestos,
			Collection productos, int codigoUsuario) throws SQLException {
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			// The theme row is written first so its code exists before the children; for ELIMINAR
			// neither branch runs.
			if (operacion == AccesoDatos.INSERTAR)
				AccesoDatos.insertar(lo_con, "TEMA", COLUMNAS_TEMA, tema,
						codigoUsuario);
			else if (operacion == AccesoDatos.ACTUALIZAR)
				AccesoDatos.actualizar(lo_con, "TEMA", COLUMNAS_TEMA, tema,
						codigoUsuario);
			// For a new theme this reads tema.getCodigo() after insertar, so it counts on insertar
			// placing the generated code on the object; otherwise the links would be written for
			// theme 0.
			this.guardarImpuestosYProductos(lo_con, tema.getCodigo(),
					impuestos, productos, codigoUsuario);
			// The theme row goes last, after its links were cleared using the empty lists that
			// deleteTema passes.
			if (operacion == AccesoDatos.ELIMINAR)
				AccesoDatos.eliminar(lo_con, "TEMA", tema, codigoUsuario);
			lo_con.commit();
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	public void addTema(Tema tema, Collection impuestos, Collection productos,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		this.escribirTema(AccesoDatos.INSERTAR, tema, impuestos, productos,
				codigoUsuario);
	}

	public void updateTema(Tema tema, Collection impuestos,
			Collection productos, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
		this.escribirTema(AccesoDatos.ACTUALIZAR, tema, impuestos, productos,
				codigoUsuario);
	}

	public void deleteTema(Tema tema, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Empty lists make the shared path remove every link before the theme itself.
		this.escribirTema(AccesoDatos.ELIMINAR, tema, new ArrayList(),
				new ArrayList(), codigoUsuario);
	}

	public void changeEstadoTema(Tema tema, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// A state change touches only the theme row; its tax and product links stay.
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "TEMA", null, tema,
				codigoUsuario);
	}

	// Cadena de aprobacion: usuarios, padrinos, entes autorizadores y montos

	private static final String SQL_PADRINO = "SELECT P.*, COALESCE(A.NOMBRE, U.CODIGO_EMPLEADO) NOMBRE_USUARIO, S.NOMBRE NOMBRE_UNIDAD_ANALISIS FROM PADRINO P "
			+ "JOIN USUARIO_MODULO U ON U.CODIGO = P.CODIGO_USUARIO LEFT JOIN USUARIO_ALTAMIRA A ON A.CODIGO_EMPLEADO = U.CODIGO_EMPLEADO "
			+ "JOIN UNIDAD_ANALISIS D ON D.CODIGO = P.CODIGO_UNIDAD_ANALISIS LEFT JOIN SUCURSAL S ON S.CODIGO = D.CODIGO_SUCURSAL";

	/**
	 * The inner join to USUARIO_MODULO drops authorizers whose user is gone; the branch is a LEFT
	 * JOIN, so an authorizer without a branch still appears.
	 */
	private static final String SQL_ENTE_AUTORIZADOR = "SELECT E.*, COALESCE(A.NOMBRE, U.CODIGO_EMPLEADO) NOMBRE_USUARIO_MODULO, S.NOMBRE NOMBRE_SUCURSAL FROM ENTE_AUTORIZADOR E "
			+ "JOIN USUARIO_MODULO U ON U.CODIGO = E.CODIGO_USUARIO_MODULO LEFT JOIN USUARIO_ALTAMIRA A ON A.CODIGO_EMPLEADO = U.CODIGO_EMPLEADO "
			+ "LEFT JOIN SUCURSAL S ON S.CODIGO = E.CODIGO_SUCURSAL";

	/**
	 * The authorizer's display name comes through ENTE_AUTORIZADOR to its module user; the
	 * authorization type is looked up in TIPO_EVENTO.
	 */
	private static final String SQL_MONTO_AUTORIZADO = "SELECT M.*, COALESCE(A.NOMBRE, U.CODIGO_EMPLEADO) NOMBRE_ENTE_AUTORIZADOR, T.NOMBRE NOMBRE_TEMA_AUTORIZACION, V.NOMBRE NOMBRE_TIPO_AUTORIZACION "
			+ "FROM MONTO_AUTORIZADO M JOIN ENTE_AUTORIZADOR E ON E.CODIGO = M.CODIGO_ENTE_AUTORIZADOR JOIN USUARIO_MODULO U ON U.CODIGO = E.CODIGO_USUARIO_MODULO "
			+ "LEFT JOIN USUARIO_ALTAMIRA A ON A.CODIGO_EMPLEADO = U.CODIGO_EMPLEADO JOIN TEMA_AUTORIZACION T ON T.CODIGO = M.CODIGO_TEMA_AUTORIZACION "
			+ "JOIN TIPO_EVENTO V ON V.CODIGO = M.CODIGO_TIPO_AUTORIZACION";

	/**
	 * Limits per role rather than per authorizer; getRolSiguientePaso checks the approver's role
	 * against these rows.
	 */
	private static final String SQL_MONTO_AUTORIZADO_GENERAL = "SELECT M.*, R.NOMBRE NOMBRE_ROL, T.NOMBRE NOMBRE_TEMA_AUTORIZACION, V.NOMBRE NOMBRE_TIPO_AUTORIZACION "
			+ "FROM MONTO_AUTORIZADO_GENERAL M JOIN ROL R ON R.CODIGO = M.CODIGO_ROL JOIN TEMA_AUTORIZACION T ON T.CODIGO = M.CODIGO_TEMA_AUTORIZACION "
			+ "JOIN TIPO_EVENTO V ON V.CODIGO = M.CODIGO_TIPO_AUTORIZACION";

	public Collection getTiposEventoPorEstado(TipoEvento tipoEvento)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM TIPO_EVENTO WHERE ESTADO = ? ORDER BY NOMBRE",
				new Object[] { tipoEvento.getEstado() }, TipoEvento.class);
	}

	public Collection getUsuariosModulo() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_USUARIO_MODULO + " ORDER BY U.CODIGO",
				null, UsuarioModulo.class);
	}

	/**
	 * Los usuarios del area (sucursal) con el rol y el estado dados.
	 */
	public Collection getUsuariosModuloPorAreaYRolYEstado(String codigoArea,
			int codigoRol, String estado) throws RemoteException,
			NamingException, CreateException, SQLException {
		// Matches the modified area code, the same column getResponsable uses for branch
		// approvers.
		return AccesoDatos.consultar(SQL_USUARIO_MODULO
				+ " WHERE U.CODIGO_AREA_MODIFICADO = ? AND U.CODIGO_ROL = ? AND U.ESTADO = ? ORDER BY U.CODIGO",
				new Object[] { codigoArea, new Integer(codigoRol), estado },
				UsuarioModulo.class);
	}

	public Collection searchUsuarioModulo(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// A.NOMBRE is null for users without a USUARIO_ALTAMIRA row, so those are found only by
		// employee code.
		return this.buscar(SQL_USUARIO_MODULO
				+ " WHERE UPPER(A.NOMBRE) LIKE ? OR U.CODIGO_EMPLEADO LIKE ? ORDER BY U.CODIGO",
				palabraClave, UsuarioModulo.class);
	}

	/**
	 * Shared by add and update; the *_MODIFICADO columns carry the area, profile and e-mail the
	 * module keeps for the user.
	 */
	private static final String COLUMNAS_USUARIO_MODULO = "CODIGO_EMPLEADO, CODIGO_ROL, CODIGO_AREA_MODIFICADO, NOMBRE_AREA_MODIFICADO, "
			+ "CODIGO_PERFIL_MODIFICADO, NOMBRE_PERFIL_MODIFICADO, E_MAIL_MODIFICADO, ESTADO";

	public void addUsuarioModulo(UsuarioModulo usuarioModulo, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "USUARIO_MODULO",
				COLUMNAS_USUARIO_MODULO, usuarioModulo, codigoUsuario);
	}

	public void updateUsuarioModulo(UsuarioModulo usuarioModulo,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "USUARIO_MODULO",
				COLUMNAS_USUARIO_MODULO, usuarioModulo, codigoUsuario);
	}

	public void deleteUsuarioModulo(UsuarioModulo usuarioModulo,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "USUARIO_MODULO", null,
				usuarioModulo, codigoUsuario);
	}

	public void changeEstadoUsuarioModulo(UsuarioModulo usuarioModulo,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "USUARIO_MODULO",
				null, usuarioModulo, codigoUsuario);
	}

	public Padrino getPadrino(Padrino padrino) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (Padrino) AccesoDatos.consultarUno(SQL_PADRINO
				+ " WHERE P.CODIGO = ?", parametro(padrino.getCodigo()),
				Padrino.class);
	}

	/**
	 * El padrino (activo o no) del usuario padrino.getCodigoUsuario().
	 */
	public Padrino getPadrinoPorUsuario(Padrino padrino)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (Padrino) AccesoDatos.consultarUno(SQL_PADRINO
				+ " WHERE P.CODIGO_USUARIO = ?", parametro(padrino
				.getCodigoUsuario()), Padrino.class);
	}

	public Collection getPadrinos() throws RemoteException, NamingException,
			CreateException, SQLException {
		return AccesoDatos.consultar(SQL_PADRINO + " ORDER BY P.CODIGO", null,
				Padrino.class);
	}

	public Collection searchPadrino(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(SQL_PADRINO
				+ " WHERE UPPER(A.NOMBRE) LIKE ? OR U.CODIGO_EMPLEADO LIKE ? ORDER BY P.CODIGO",
				palabraClave, Padrino.class);
	}

	public void addPadrino(Padrino padrino, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "PADRINO",
				"CODIGO_USUARIO, CODIGO_UNIDAD_ANALISIS, ESTADO", padrino,
				codigoUsuario);
	}

	public void updatePadrino(Padrino padrino, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "PADRINO",
				"CODIGO_USUARIO, CODIGO_UNIDAD_ANALISIS, ESTADO", padrino,
				codigoUsuario);
	}

	public void deletePadrino(Padrino padrino, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "PADRINO", null, padrino,
				codigoUsuario);
	}

	public void changeEstadoPadrino(Padrino padrino, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "PADRINO", null,
				padrino, codigoUsuario);
	}

	public EnteAutorizador getEnteAutorizador(EnteAutorizador enteAutorizador)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (EnteAutorizador) AccesoDatos.consultarUno(SQL_ENTE_AUTORIZADOR
				+ " WHERE E.CODIGO = ?", parametro(enteAutorizador.getCodigo()),
				EnteAutorizador.class);
	}

	/**
	 * El ente autorizador (activo o no) del usuario
	 * enteAutorizador.getCodigoUsuarioModulo().
	 */
	public EnteAutorizador getEnteAutorizadorPorUsuario(
			EnteAutorizador enteAutorizador) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (EnteAutorizador) AccesoDatos.consultarUno(SQL_ENTE_AUTORIZADOR
				+ " WHERE E.CODIGO_USUARIO_MODULO = ?", parametro(enteAutorizador
				.getCodigoUsuarioModulo()), EnteAutorizador.class);
	}

	public Collection getEntesAutorizadores() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_ENTE_AUTORIZADOR + " ORDER BY E.CODIGO",
				null, EnteAutorizador.class);
	}

	public Collection getEntesAutorizadoresPorEstado(
			EnteAutorizador enteAutorizador) throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_ENTE_AUTORIZADOR
				+ " WHERE E.ESTADO = ? ORDER BY E.CODIGO",
				new Object[] { enteAutorizador.getEstado() },
				EnteAutorizador.class);
	}

	public Collection searchEnteAutorizador(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(SQL_ENTE_AUTORIZADOR
				+ " WHERE UPPER(A.NOMBRE) LIKE ? OR U.CODIGO_EMPLEADO LIKE ? ORDER BY E.CODIGO",
				palabraClave, EnteAutorizador.class);
	}

	public void addEnteAutorizador(EnteAutorizador enteAutorizador,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "ENTE_AUTORIZADOR",
				"CODIGO_USUARIO_MODULO, CODIGO_SUCURSAL, ESTADO",
				enteAutorizador, codigoUsuario);
	}

	public void updateEnteAutorizador(EnteAutorizador enteAutorizador,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "ENTE_AUTORIZADOR",
				"CODIGO_USUARIO_MODULO, CODIGO_SUCURSAL, ESTADO",
				enteAutorizador, codigoUsuario);
	}

	public void deleteEnteAutorizador(EnteAutorizador enteAutorizador,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "ENTE_AUTORIZADOR", null,
				enteAutorizador, codigoUsuario);
	}

	public void changeEstadoEnteAutorizador(EnteAutorizador enteAutorizador,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "ENTE_AUTORIZADOR",
				null, enteAutorizador, codigoUsuario);
	}

	public MontoAutorizado getMontoAutorizado(MontoAutorizado montoAutorizado)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (MontoAutorizado) AccesoDatos.consultarUno(SQL_MONTO_AUTORIZADO
				+ " WHERE M.CODIGO = ?", parametro(montoAutorizado.getCodigo()),
				MontoAutorizado.class);
	}

	public Collection getMontosAutorizados() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_MONTO_AUTORIZADO + " ORDER BY M.CODIGO",
				null, MontoAutorizado.class);
	}

	/**
	 * Los montos cuyo ente autorizador o tema de autorizacion contiene la
	 * palabra clave.
	 */
	public Collection searchMontoAutorizado(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Only the USUARIO_ALTAMIRA name is searched, so an authorizer whose name falls back to
		// the employee code matches only through the theme name.
		return this.buscar(SQL_MONTO_AUTORIZADO
				+ " WHERE UPPER(A.NOMBRE) LIKE ? OR UPPER(T.NOMBRE) LIKE ? ORDER BY M.CODIGO",
				palabraClave, MontoAutorizado.class);
	}

	/**
	 * Shared by add and update; MONTO here is the ceiling getResponsable compares with the note
	 * total.
	 */
	private static final String COLUMNAS_MONTO_AUTORIZADO = "CODIGO_ENTE_AUTORIZADOR, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO, ESTADO";

	public void addMontoAutorizado(MontoAutorizado montoAutorizado,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "MONTO_AUTORIZADO",
				COLUMNAS_MONTO_AUTORIZADO, montoAutorizado, codigoUsuario);
	}

	public void updateMontoAutorizado(MontoAutorizado montoAutorizado,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR, "MONTO_AUTORIZADO",
				COLUMNAS_MONTO_AUTORIZADO, montoAutorizado, codigoUsuario);
	}

	public void deleteMontoAutorizado(MontoAutorizado montoAutorizado,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "MONTO_AUTORIZADO", null,
				montoAutorizado, codigoUsuario);
	}

	public void changeEstadoMontoAutorizado(MontoAutorizado montoAutorizado,
			int codigoUsuario) throws RemoteException, NamingException,
			CreateException, SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "MONTO_AUTORIZADO",
				null, montoAutorizado, codigoUsuario);
	}

	public MontoAutorizadoGeneral getMontoAutorizadoGeneral(
			MontoAutorizadoGeneral montoAutorizadoGeneral)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (MontoAutorizadoGeneral) AccesoDatos.consultarUno(
				SQL_MONTO_AUTORIZADO_GENERAL + " WHERE M.CODIGO = ?",
				parametro(montoAutorizadoGeneral.getCodigo()),
				MontoAutorizadoGeneral.class);
	}

	public Collection getMontosAutorizadosGenerales() throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(SQL_MONTO_AUTORIZADO_GENERAL
				+ " ORDER BY M.CODIGO", null, MontoAutorizadoGeneral.class);
	}

	/**
	 * Los montos generales cuyo rol o tema de autorizacion contiene la
	 * palabra clave.
	 */
	public Collection searchMontoAutorizadoGeneral(String palabraClave)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.buscar(SQL_MONTO_AUTORIZADO_GENERAL
				+ " WHERE UPPER(R.NOMBRE) LIKE ? OR UPPER(T.NOMBRE) LIKE ? ORDER BY M.CODIGO",
				palabraClave, MontoAutorizadoGeneral.class);
	}

	/**
	 * Same shape as the per-authorizer list, keyed on a role instead.
	 */
	private static final String COLUMNAS_MONTO_AUTORIZADO_GENERAL = "CODIGO_ROL, CODIGO_TEMA_AUTORIZACION, CODIGO_TIPO_AUTORIZACION, MONTO, ESTADO";

	public void addMontoAutorizadoGeneral(
			MontoAutorizadoGeneral montoAutorizadoGeneral, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "MONTO_AUTORIZADO_GENERAL",
				COLUMNAS_MONTO_AUTORIZADO_GENERAL, montoAutorizadoGeneral,
				codigoUsuario);
	}

	public void updateMontoAutorizadoGeneral(
			MontoAutorizadoGeneral montoAutorizadoGeneral, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ACTUALIZAR,
				"MONTO_AUTORIZADO_GENERAL", COLUMNAS_MONTO_AUTORIZADO_GENERAL,
				montoAutorizadoGeneral, codigoUsuario);
	}

	public void deleteMontoAutorizadoGeneral(
			MontoAutorizadoGeneral montoAutorizadoGeneral, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "MONTO_AUTORIZADO_GENERAL",
				null, montoAutorizadoGeneral, codigoUsuario);
	}

	public void changeEstadoMontoAutorizadoGeneral(
			MontoAutorizadoGeneral montoAutorizadoGeneral, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO,
				"MONTO_AUTORIZADO_GENERAL", null, montoAutorizadoGeneral,
				codigoUsuario);
	}

	/**
	 * Rol del paso que sigue en el flujo de la nota al paso del rol dado: 3
	 * aprobador de la sucursal (roles 3, 6 y 7), 5 ente autorizador, 4
	 * padrino; 0 es el precierre. Tras el aprobador de la sucursal va un ente
	 * si el concepto tiene tema de autorizacion y el total de la nota supera
	 * el monto autorizado general del rol del aprobador; luego un padrino si
	 * el concepto pide visto bueno de analisis.
	 */
	private int getRolSiguientePaso(Connection con, int codigoNotaContable,
			int codigoRolPaso, int codigoRolAprobador) throws SQLException {
		// A returned note sits with its author at role 0, because moverInstancia stores rol 0 on
		// rejection, so approving from there goes back to the branch approver.
		if (codigoRolPaso == 0)
			return 3;
		// Base query yields the note's concept; the extra conditions below narrow it.
		String lc_sql = "SELECT C.* FROM NOTA_CONTABLE N JOIN CONCEPTO C ON C.CODIGO = N.CODIGO_CONCEPTO WHERE N.CODIGO = ?";
		// Only after the branch approver: the query returns the concept only when it has an
		// authorization topic and no active general amount for the approver's role, topic and
		// event type reaches the note total. Total 150 with a role 6 amount of 100 finds the
		// concept, so the next role is 5; an amount of 200 finds no row, which the code treats as
		// codigo 0, and the check falls through.
		if (codigoRolPaso == 3
				&& ((Concepto) AccesoDatos.consultarUno(con, lc_sql
						+ " AND C.CODIGO_TEMA_AUTORIZACION IS NOT NULL AND NOT EXISTS (SELECT 1 FROM MONTO_AUTORIZADO_GENERAL G "
						+ "WHERE G.ESTADO = 'A' AND G.CODIGO_ROL = ? AND G.CODIGO_TEMA_AUTORIZACION = C.CODIGO_TEMA_AUTORIZACION "
						+ "AND G.CODIGO_TIPO_AUTORIZACION = N.CODIGO_TIPO_EVENTO AND G.MONTO >= " + SQL_TOTAL_NOTA + ")",
						new Object[] { new Integer(codigoNotaContable),
								new Integer(codigoRolAprobador) }, Concepto.class)).getCodigo() != 0)
			return 5;
		// Reached after step 3 without an ente, or after step 5; a padrino step follows when the
		// concept's visto bueno is 'S'. After step 4 it never repeats.
		if (codigoRolPaso != 4
				&& ((Concepto) AccesoDatos.consultarUno(con, lc_sql,
						parametro(codigoNotaContable), Concepto.class))
						.getVistoBuenoAnalisis().equals("S"))
			return 4;
		// No further approver: the note goes to pre-close.
		return 0;
	}

	/**
	 * Correlated on alias N of NOTA_CONTABLE, so it only works inside queries that name the note
	 * N. It sums totals across every currency and gives 0 when there are none; totals of 100 and
	 * 50 give 150.
	 */
	private static final String SQL_TOTAL_NOTA = "(SELECT COALESCE(SUM(T.TOTAL), 0) FROM NOTA_CONTABLE_TOTAL T WHERE T.CODIGO_NOTA_CONTABLE = N.CODIGO)";

	/**
	 * Usuario activo, distinto del excluido, que puede tomar el paso del rol
	 * dado (ver getRolSiguientePaso) de la nota; 0 si nadie. Un ente
	 * autorizador califica con un monto autorizado activo para el tema de
	 * autorizacion del concepto y el tipo de evento de la nota de al menos el
	 * total de la nota; un padrino, si es de la unidad de analisis del
	 * concepto.
	 */
	private int getResponsable(Connection con, int codigoNotaContable,
			int codigoRolPaso, int codigoUsuarioExcluido) throws SQLException {
		String lc_sql;
		// Each branch selects candidate users joined to the note: role 3 by origin branch and
		// roles 3, 6 and 7; role 5 through active amounts and authorizers whose amount covers
		// SQL_TOTAL_NOTA for the concept's topic and the note's event type; role 4 through active
		// padrinos of the concept's analysis unit. Any other role, 0 included, yields 0.
		if (codigoRolPaso == 3)
			lc_sql = "SELECT U.* FROM NOTA_CONTABLE N JOIN USUARIO_MODULO U ON U.CODIGO_AREA_MODIFICADO = N.CODIGO_SUCURSAL_ORIGEN "
					+ "WHERE U.CODIGO_ROL IN (3, 6, 7)";
		else if (codigoRolPaso == 5)
			lc_sql = "SELECT U.* FROM NOTA_CONTABLE N JOIN CONCEPTO C ON C.CODIGO = N.CODIGO_CONCEPTO "
					+ "JOIN MONTO_AUTORIZADO M ON M.CODIGO_TEMA_AUTORIZACION = C.CODIGO_TEMA_AUTORIZACION AND M.CODIGO_TIPO_AUTORIZACION = N.CODIGO_TIPO_EVENTO "
					+ "JOIN ENTE_AUTORIZADOR E ON E.CODIGO = M.CODIGO_ENTE_AUTORIZADOR JOIN USUARIO_MODULO U ON U.CODIGO = E.CODIGO_USUARIO_MODULO "
					+ "WHERE M.ESTADO = 'A' AND E.ESTADO = 'A' AND M.MONTO >= " + SQL_TOTAL_NOTA;
		else if (codigoRolPaso == 4)
			lc_sql = "SELECT U.* FROM NOTA_CONTABLE N JOIN CONCEPTO C ON C.CODIGO = N.CODIGO_CONCEPTO "
					+ "JOIN PADRINO P ON P.CODIGO_UNIDAD_ANALISIS = C.CODIGO_UNIDAD_ANALISIS JOIN USUARIO_MODULO U ON U.CODIGO = P.CODIGO_USUARIO "
					+ "WHERE P.ESTADO = 'A'";
		else
			return 0;
		// Shared tail for every branch: active user, this note, not the excluded user. Ordering by
		// code makes the choice repeatable, lowest code first; callers pass 0 to exclude no one,
		// and a codigo of 0 in the result means no candidate.
		return ((UsuarioModulo) AccesoDatos.consultarUno(con, lc_sql
				+ " AND U.ESTADO = 'A' AND N.CODIGO = ? AND U.CODIGO <> ? ORDER BY U.CODIGO",
				new Object[] { new Integer(codigoNotaContable),
						new Integer(codigoUsuarioExcluido) }, UsuarioModulo.class))
				.getCodigo();
	}

	/**
	 * Pasa cada instancia abierta del usuario a otro que califique para el
	 * mismo paso, o a nadie (0); se llama antes de cambiarle el rol o el
	 * estado.
	 */
	public void reasignarMisPendientes(int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			// Open states are '1', '2' and '3'; instances in any other state keep their user.
			Iterator it = AccesoDatos.consultar(lo_con,
					"SELECT * FROM INSTANCIA WHERE CODIGO_USUARIO_ACTUAL = ? AND ESTADO IN ('1', '2', '3')",
					parametro(codigoUsuario), Instancia.class).iterator();
			while (it.hasNext()) {
				Instancia lo_instancia = (Instancia) it.next();
				// Each instance is recomputed for its stored role with this user excluded. A
				// returned note at role 0 gets 0, since getResponsable finds no one for that role;
				// with no other candidate the instance is left unassigned.
				AccesoDatos.ejecutar(lo_con,
						"UPDATE INSTANCIA SET CODIGO_USUARIO_ACTUAL = ? WHERE CODIGO = ?",
						new Object[] {
								new Integer(this.getResponsable(lo_con,
										lo_instancia.getCodigoNotaContable(),
										lo_instancia.getCodigoRol(),
										codigoUsuario)),
								new Integer(lo_instancia.getCodigo()) });
			}
			// Every reassignment commits together; a failure in any leaves all of them with this
			// user.
			lo_con.commit();
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	// Notas contables y su flujo

	private static final String SQL_NOTA_CONTABLE = "SELECT N.*, C.NOMBRE NOMBRE_CONCEPTO, T.NOMBRE NOMBRE_TIPO_EVENTO, U.CODIGO_EMPLEADO NOMBRE_USUARIO, I.CODIGO CODIGO_INSTANCIA "
			+ "FROM NOTA_CONTABLE N LEFT JOIN CONCEPTO C ON C.CODIGO = N.CODIGO_CONCEPTO LEFT JOIN TIPO_EVENTO T ON T.CODIGO = N.CODIGO_TIPO_EVENTO "
			+ "LEFT JOIN USUARIO_MODULO U ON U.CODIGO = N.CODIGO_USUARIO LEFT JOIN INSTANCIA I ON I.CODIGO_NOTA_CONTABLE = N.CODIGO";

	/**
	 * Brings the note's radicacion and origin branch onto each instance; the LEFT JOIN keeps
	 * instances with no current user or an unknown one.
	 */
	private static final String SQL_INSTANCIA = "SELECT I.*, N.NUMERO_RADICACION, N.CODIGO_SUCURSAL_ORIGEN, U.CODIGO_EMPLEADO NOMBRE_USUARIO_ACTUAL "
			+ "FROM INSTANCIA I JOIN NOTA_CONTABLE N ON N.CODIGO = I.CODIGO_NOTA_CONTABLE LEFT JOIN USUARIO_MODULO U ON U.CODIGO = I.CODIGO_USUARIO_ACTUAL";

	public NotaContable getNotaContable(NotaContable notaContable)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (NotaContable) AccesoDatos.consultarUno(SQL_NOTA_CONTABLE
				+ " WHERE N.CODIGO = ?", parametro(notaContable.getCodigo()),
				NotaContable.class);
	}

	public Instancia getInstancia(Instancia instancia) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (Instancia) AccesoDatos.consultarUno(SQL_INSTANCIA
				+ " WHERE I.CODIGO = ?", parametro(instancia.getCodigo()),
				Instancia.class);
	}

	/**
	 * Las actividades de la instancia en orden de tiempo.
	 */
	public Collection getActividadesRealizadasPorInstancia(
			ActividadRealizada actividadRealizada) throws RemoteException,
			NamingException, CreateException, SQLException {
		// Ordering by code gives the order in which the activities were recorded.
		return AccesoDatos.consultar(
				"SELECT A.*, U.CODIGO_EMPLEADO NOMBRE_USUARIO, C.NOMBRE NOMBRE_CAUSAL_DEVOLUCION FROM ACTIVIDAD_REALIZADA A "
						+ "LEFT JOIN USUARIO_MODULO U ON U.CODIGO = A.CODIGO_USUARIO LEFT JOIN CAUSAL_DEVOLUCION C ON C.CODIGO = A.CODIGO_CAUSAL_DEVOLUCION "
						+ "WHERE A.CODIGO_INSTANCIA = ? ORDER BY A.CODIGO",
				parametro(actividadRealizada.getCodigoInstancia()),
				ActividadRealizada.class);
	}

	/**
	 * Los anexos del tema de la nota (codigoTema es el codigo del tema de la
	 * nota), o sin tema, los de la instancia (codigoInstancia).
	 */
	public Collection getAnexosPorTema(Anexo anexo) throws RemoteException,
			NamingException, CreateException, SQLException {
		// Both codes are bound, so a call can ask by note theme, by instance or both; any row
		// matching either is returned.
		return AccesoDatos.consultar(
				"SELECT A.*, U.CODIGO_EMPLEADO NOMBRE_USUARIO FROM ANEXO A LEFT JOIN USUARIO_MODULO U ON U.CODIGO = A.CODIGO_USUARIO "
						+ "WHERE A.CODIGO_TEMA = ? OR A.CODIGO_INSTANCIA = ? ORDER BY A.CODIGO",
				new Object[] { new Integer(anexo.getCodigoTema()),
						new Integer(anexo.getCodigoInstancia()) }, Anexo.class);
	}

	public Collection getCrucesPartidasPendientesPorNotaContable(
			int codigoNotaContable) throws RemoteException, NamingException,
			CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM NOTA_CONTABLE_CRUCE_PARTIDA_PENDIENTE WHERE CODIGO_NOTA_CONTABLE = ? ORDER BY CODIGO",
				parametro(codigoNotaContable),
				NotaContableCrucePartidaPendiente.class);
	}

	public NotaContableTemaImpuesto getImpuestoPorNotaContableYTemaNotaContableYImpuesto(
			int codigoNotaContable, int codigoTemaNotaContable,
			int codigoImpuesto) throws RemoteException, NamingException,
			CreateException, SQLException {
		// All three keys must match, and the join to NOTA_CONTABLE_TEMA ensures the theme row
		// belongs to this note.
		return (NotaContableTemaImpuesto) AccesoDatos.consultarUno(
				"SELECT I.*, M.NOMBRE NOMBRE_IMPUESTO FROM NOTA_CONTABLE_TEMA_IMPUESTO I JOIN NOTA_CONTABLE_TEMA T ON T.CODIGO = I.CODIGO_TEMA_NOTA_CONTABLE "
						+ "JOIN IMPUESTO M ON M.CODIGO = I.CODIGO_IMPUESTO WHERE T.CODIGO_NOTA_CONTABLE = ? AND T.CODIGO = ? AND I.CODIGO_IMPUESTO = ?",
				new Object[] { new Integer(codigoNotaContable),
						new Integer(codigoTemaNotaContable),
						new Integer(codigoImpuesto) },
				NotaContableTemaImpuesto.class);
	}

	public RiesgoOperacional getRiesgoPorNotaContableYTemaNotaContable(
			int codigoNotaContable, int codigoTemaNotaContable)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (RiesgoOperacional) AccesoDatos.consultarUno(
				"SELECT * FROM RIESGO_OPERACIONAL WHERE CODIGO_NOTA_CONTABLE = ? AND CODIGO_TEMA_NOTA_CONTABLE = ?",
				new Object[] { new Integer(codigoNotaContable),
						new Integer(codigoTemaNotaContable) },
				RiesgoOperacional.class);
	}

	/**
	 * El tema de la nota para el tema del concepto; vacio si la nota no lo
	 * diligencio.
	 */
	public NotaContableTema getTemaNotaContablePorNotaContableYTema(
			int codigoNotaContable, int codigoTema) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (NotaContableTema) AccesoDatos.consultarUno(
				"SELECT N.*, T.NOMBRE NOMBRE_TEMA FROM NOTA_CONTABLE_TEMA N LEFT JOIN TEMA T ON T.CODIGO = N.CODIGO_TEMA "
						+ "WHERE N.CODIGO_NOTA_CONTABLE = ? AND N.CODIGO_TEMA = ?",
				new Object[] { new Integer(codigoNotaContable),
						new Integer(codigoTema) }, NotaContableTema.class);
	}

	/**
	 * Ordered by currency code; these are the rows SQL_TOTAL_NOTA sums.
	 */
	public Collection getTotalesPorNotaContable(int codigoNotaContable)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM NOTA_CONTABLE_TOTAL WHERE CODIGO_NOTA_CONTABLE = ? ORDER BY CODIGO_DIVISA",
				parametro(codigoNotaContable), NotaContableTotal.class);
	}

	/**
	 * Las notas que cumplen los filtros ("", 0 y null no filtran): tipo,
	 * sucursal de origen, concepto, tipo de evento y estado son de la nota;
	 * los demas, de alguno de sus temas.
	 */
	public Collection getNotaContablesPor(String tipoNota,
			String codigoSucursalOrigen, String codigoSucursalDestino,
			int codigoConcepto, int codigoTema, int codigoTipoEvento,
			String partidaContable, String contrapartidaContable,
			String numeroIdentificacion, java.sql.Date fechaDesde,
			java.sql.Date fechaHasta, String codigoDivisa, String estado,
			String descripcion) throws RemoteException, NamingException,
			CreateException, SQLException {
		// Parameters share one list in call order, and the note clause precedes the theme clause
		// in the final SQL, so every note filter must be added before any theme filter.
		ArrayList lo_parametros = new ArrayList();
		// '1 = 1' lets each condition start with AND whether or not another came before it.
		StringBuffer lc_nota = new StringBuffer(" WHERE 1 = 1");
		StringBuffer lc_tema = new StringBuffer();
		filtrar(lc_nota, " AND N.TIPO_NOTA = ?", tipoNota, lo_parametros);
		filtrar(lc_nota, " AND N.CODIGO_SUCURSAL_ORIGEN = ?", codigoSucursalOrigen, lo_parametros);
		filtrar(lc_nota, " AND N.CODIGO_CONCEPTO = ?", new Integer(codigoConcepto), lo_parametros);
		filtrar(lc_nota, " AND N.CODIGO_TIPO_EVENTO = ?", new Integer(codigoTipoEvento), lo_parametros);
		filtrar(lc_nota, " AND N.ESTADO = ?", estado, lo_parametros);
		filtrar(lc_tema, " AND ? IN (T.CODIGO_SUCURSAL_DESTINO_PARTIDA, T.CODIGO_SUCURSAL_DESTINO_CONTRA_PARTIDA)", codigoSucursalDestino, lo_parametros);
		filtrar(lc_tema, " AND T.CODIGO_TEMA = ?", new Integer(codigoTema), lo_parametros);
		filtrar(lc_tema, " AND T.PARTIDA_CONTABLE = ?", partidaContable, lo_parametros);
		filtrar(lc_tema, " AND T.CONTRAPARTIDA_CONTABLE = ?", contrapartidaContable, lo_parametros);
		filtrar(lc_tema, " AND ? IN (T.NUMERO_IDENTIFICACION1, T.NUMERO_IDENTIFICACION2)", numeroIdentificacion, lo_parametros);
		filtrar(lc_tema, " AND T.FECHA_CONTABLE >= ?", fechaDesde, lo_parametros);
		filtrar(lc_tema, " AND T.FECHA_CONTABLE <= ?", fechaHasta, lo_parametros);
		filtrar(lc_tema, " AND T.CODIGO_DIVISA = ?", codigoDivisa, lo_parametros);
		// A null or empty description becomes '' so filtrar skips it; otherwise it is wrapped as
		// '%TEXT%'.
		filtrar(lc_tema, " AND UPPER(T.DESCRIPCION) LIKE ?", descripcion == null || descripcion.equals("") ? "" : "%" + descripcion.toUpperCase() + "%", lo_parametros);
		// Theme filters sit in one EXISTS, so a note matches only when a single theme meets all of
		// them. Concept 7 and description 'abc' give '... AND N.CODIGO_CONCEPTO = ? AND EXISTS
		// (... AND UPPER(T.DESCRIPCION) LIKE ?)' with parameters [7, '%ABC%'].
		if (lc_tema.length() > 0)
			lc_nota.append(" AND EXISTS (SELECT 1 FROM NOTA_CONTABLE_TEMA T WHERE T.CODIGO_NOTA_CONTABLE = N.CODIGO").append(lc_tema).append(")");
		// The list becomes an array in the order the filters were added, which is the order of the
		// ? marks.
		return AccesoDatos.consultar(SQL_NOTA_CONTABLE + lc_nota + " ORDER BY N.CODIGO", lo_parametros.toArray(), NotaContable.class);
	}

	private void filtrar(StringBuffer sql, String condicion, Object valor,
			ArrayList parametros) {
		// null, '' and Integer 0 mean no filter; a String '0' or a date is kept, since equals
		// compares by type.
		if (valor == null || valor.equals("") || valor.equals(new Integer(0)))
			return;
		sql.append(condicion);
		parametros.add(valor);
	}

	public NotaContable getNotaContablePorNumeroRadicacion(
			NotaContable notaContable) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (NotaContable) AccesoDatos.consultarUno(SQL_NOTA_CONTABLE
				+ " WHERE N.NUMERO_RADICACION = ?", new Object[] { notaContable
				.getNumeroRadicacion() }, NotaContable.class);
	}

	public Instancia getInstanciaPorNotaContable(Instancia instancia)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (Instancia) AccesoDatos.consultarUno(SQL_INSTANCIA
				+ " WHERE I.CODIGO_NOTA_CONTABLE = ?", parametro(instancia
				.getCodigoNotaContable()), Instancia.class);
	}

	public Collection getTemasPorNotaContable(int codigoNotaContable)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The LEFT JOIN keeps note themes whose concept theme was deleted, with a null name.
		return AccesoDatos.consultar(
				"SELECT N.*, T.NOMBRE NOMBRE_TEMA FROM NOTA_CONTABLE_TEMA N LEFT JOIN TEMA T ON T.CODIGO = N.CODIGO_TEMA "
						+ "WHERE N.CODIGO_NOTA_CONTABLE = ? ORDER BY N.CODIGO",
				parametro(codigoNotaContable), NotaContableTema.class);
	}

	/**
	 * Escribe en el archivo un movimiento por linea (partida y contrapartida
	 * de cada tema y cada impuesto no exonerado) de las notas en precierre
	 * ("4"), y las pasa con su instancia a cerradas ("5"), en una transaccion.
	 */
	public void generarInterfazContable(String path) throws RemoteException,
			NamingException, CreateException, SQLException {
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			StringBuffer lo_archivo = new StringBuffer();
			// Only pre-closed notes ('4'); each is read, written to the buffer and closed on this
			// one connection.
			Iterator lo_notas = AccesoDatos.consultar(lo_con, SQL_NOTA_CONTABLE + " WHERE N.ESTADO = '4' ORDER BY N.CODIGO", null, NotaContable.class).iterator();
			while (lo_notas.hasNext()) {
				NotaContable lo_nota = (NotaContable) lo_notas.next();
				Iterator lo_temas = AccesoDatos.consultar(lo_con, "SELECT * FROM NOTA_CONTABLE_TEMA WHERE CODIGO_NOTA_CONTABLE = ? ORDER BY CODIGO", parametro(lo_nota.getCodigo()), NotaContableTema.class).iterator();
				while (lo_temas.hasNext()) {
					NotaContableTema lo_tema = (NotaContableTema) lo_temas.next();
					// Theme movements: the partida and the contrapartida, each with its own nature
					// and destination branch, both for the theme amount.
					movimiento(lo_archivo, lo_nota, lo_tema, lo_tema.getPartidaContable(), lo_tema.getNaturalezaPartidaContable(), lo_tema.getCodigoSucursalDestinoPartida(), lo_tema.getMonto());
					movimiento(lo_archivo, lo_nota, lo_tema, lo_tema.getContrapartidaContable(), lo_tema.getNaturalezaContrapartidaContable(), lo_tema.getCodigoSucursalDestinoContraPartida(), lo_tema.getMonto());
					// CALCULADO is aliased as VALOR so the computed tax lands in Impuesto's valor;
					// exonerated taxes ('S') are left out.
					Iterator lo_impuestos = AccesoDatos.consultar(lo_con, "SELECT M.PARTIDA_CONTABLE, M.CONTRA_PARTIDA_CONTABLE, I.CALCULADO VALOR FROM NOTA_CONTABLE_TEMA_IMPUESTO I JOIN IMPUESTO M ON M.CODIGO = I.CODIGO_IMPUESTO "
							+ "WHERE I.CODIGO_TEMA_NOTA_CONTABLE = ? AND I.EXONERA <> 'S' ORDER BY I.CODIGO", parametro(lo_tema.getCodigo()), Impuesto.class).iterator();
					while (lo_impuestos.hasNext()) {
						Impuesto lo_impuesto = (Impuesto) lo_impuestos.next();
						// Tax movements reuse the theme's natures and destination branches but
						// carry the tax's own accounts.
						movimiento(lo_archivo, lo_nota, lo_tema, lo_impuesto.getPartidaContable(), lo_tema.getNaturalezaPartidaContable(), lo_tema.getCodigoSucursalDestinoPartida(), lo_impuesto.getValor());
						movimiento(lo_archivo, lo_nota, lo_tema, lo_impuesto.getContraPartidaContable(), lo_tema.getNaturalezaContrapartidaContable(), lo_tema.getCodigoSucursalDestinoContraPartida(), lo_impuesto.getValor());
					}
				}
				// Note and instance both go to '5', and the activity is recorded with user 0.
				AccesoDatos.ejecutar(lo_con, "UPDATE NOTA_CONTABLE SET ESTADO = '5' WHERE CODIGO = ?", parametro(lo_nota.getCodigo()));
				AccesoDatos.ejecutar(lo_con, "UPDATE INSTANCIA SET ESTADO = '5' WHERE CODIGO = ?", parametro(lo_nota.getCodigoInstancia()));
				AccesoDatos.ejecutar(lo_con, "INSERT INTO ACTIVIDAD_REALIZADA (CODIGO_INSTANCIA, CODIGO_USUARIO, FECHA_HORA, ESTADO, RESULTADO) VALUES (?, 0, ?, '5', 'INTERFAZ CONTABLE')",
						new Object[] { new Integer(lo_nota.getCodigoInstancia()), DateUtils.getTimestamp() });
			}
			// The file is written only after every note has been processed and before the commit,
			// replacing any file at path; until then the whole content is held in memory.
			FileWriter lo_salida = new FileWriter(path);
			try {
				lo_salida.write(lo_archivo.toString());
			} finally {
				lo_salida.close();
			}
			lo_con.commit();
		} catch (IOException le_e) {
			AccesoDatos.deshacer(lo_con);
			// An I/O failure rolls back every state change and surfaces as SQLException.
			throw new SQLException(le_e.toString());
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	/**
	 * Linea del archivo de interfaz: radicacion|fecha contable
	 * (aaaa-mm-dd)|cuenta|naturaleza|sucursal|divisa|monto (dos decimales).
	 */
	private void movimiento(StringBuffer archivo, NotaContable nota,
			NotaContableTema tema, String cuenta, String naturaleza,
			String sucursal, Double monto) {
		// Locale.US fixes the dot as decimal separator: 1234.5 becomes '1234.50'. Each line ends
		// with '\n'.
		archivo.append(nota.getNumeroRadicacion() + "|" + tema.getFechaContable() + "|" + cuenta + "|" + naturaleza + "|" + sucursal + "|"
				+ tema.getCodigoDivisa() + "|" + String.format(Locale.US, "%.2f", monto) + "\n");
	}

	/**
	 * "" si el area tiene un aprobador (usuario activo con rol 3, 6 o 7 de
	 * esa area, como en getResponsable); si no, el mensaje para el usuario.
	 */
	public String verificarUsuarioSubGerente(String codigoArea)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Same candidate rule as getResponsable for role 3, without a note; a codigo of 0 in the
		// result means no such user.
		if (((UsuarioModulo) AccesoDatos.consultarUno(
				"SELECT * FROM USUARIO_MODULO WHERE CODIGO_AREA_MODIFICADO = ? AND CODIGO_ROL IN (3, 6, 7) AND ESTADO = 'A'",
				new Object[] { codigoArea }, UsuarioModulo.class)).getCodigo() != 0)
			return "";
		return "No existe ningún usuario activo con rol 'SubGerente, Gerente o Responsable del Área Central' para la sucursal "
				+ codigoArea + ". Consulte al Administrador del sistema.";
	}

	/**
	 * Una nota a la vez toma el consecutivo del dia y se graba.
	 */
	private static final ReentrantLock RADICACION = new ReentrantLock();

	/**
	 * Registra la nota en una transaccion: la nota (tipo "R", estado "2",
	 * radicacion = sucursal + fecha + consecutivo del dia), su instancia en el
	 * paso del aprobador de la sucursal, los temas diligenciados (con divisa)
	 * con sus impuestos, anexos y riesgo operacional, los totales por divisa
	 * y la actividad. Retorna el codigo de la instancia, o 0 sin escribir
	 * nada si la sucursal no tiene aprobador. Los impuestos, anexos y riesgo
	 * llegan en cada tema (NotaContableTema): los llamadores pasan vacias las
	 * tres listas anexos, observaciones y cruces, que no se leen.
	 */
	public int crearInstanciaNotaContable(NotaContable notaContable,
			Collection temas, ArrayList anexos, ArrayList observaciones,
			Collection totales, ArrayList cruces, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		Connection lo_con = null;
		// The timestamp is taken once, so the radicacion date, registration time, instance
		// creation and activity all share it.
		String lc_fechaHora = DateUtils.getTimestamp();
		// Prefix is the origin branch plus the first ten characters of the timestamp without
		// dashes: branch '0123' and 'aaaa-mm-dd' give '0123aaaammdd'.
		String lc_prefijo = notaContable.getCodigoSucursalOrigen()
				+ lc_fechaHora.substring(0, 10).replaceAll("-", "");
		// lock() sits before try so finally only unlocks a held lock; it stays held from counting
		// to commit, so two registrations in this JVM cannot draw the same consecutive.
		RADICACION.lock();
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			// Next consecutive is the count of radicaciones with the prefix plus one, padded to
			// six digits; with four already stored, COUNT(*) + 1 = 5 gives '0123aaaammdd000005'.
			notaContable.setNumeroRadicacion(((NotaContable) AccesoDatos.consultarUno(lo_con,
					"SELECT ? || LPAD(CAST(COUNT(*) + 1 AS VARCHAR), 6, '0') NUMERO_RADICACION FROM NOTA_CONTABLE WHERE NUMERO_RADICACION LIKE ?",
					new Object[] { lc_prefijo, lc_prefijo + "%" }, NotaContable.class)).getNumeroRadicacion());
			notaContable.setTipoNota("R");
			notaContable.setEstado("2");
			notaContable.setFechaHoraRegistro(lc_fechaHora);
			notaContable.setCodigoUsuario(codigoUsuario);
			// insertarFila returns the new code, which keys every child row below.
			int li_nota = AccesoDatos.insertarFila(lo_con, "NOTA_CONTABLE",
					"NUMERO_RADICACION, TIPO_NOTA, CODIGO_CONCEPTO, CODIGO_SUCURSAL_ORIGEN, CODIGO_TIPO_EVENTO, ESTADO, FECHA_HORA_REGISTRO, CODIGO_USUARIO",
					notaContable);
			// Runs after the note insert, on this connection, because the candidate query joins
			// NOTA_CONTABLE to find the origin branch.
			int li_responsable = this.getResponsable(lo_con, li_nota, 3, 0);
			if (li_responsable == 0) {
				// Rollback removes the note just inserted; finally still closes the connection and
				// releases the lock.
				lo_con.rollback();
				return 0;
			}
			// The instance starts at role 3 in state '2', held by the approver just found; its
			// code keys the attachments and the activity.
			int li_instancia = AccesoDatos.ejecutar(lo_con,
					"INSERT INTO INSTANCIA (CODIGO_NOTA_CONTABLE, CODIGO_USUARIO_ACTUAL, CODIGO_ROL, ESTADO, FECHA_HORA_CREACION) VALUES (?, ?, 3, '2', ?)",
					new Object[] { new Integer(li_nota),
							new Integer(li_responsable), lc_fechaHora });
			for (Iterator it = temas.iterator(); it.hasNext();) {
				NotaContableTema lo_tema = (NotaContableTema) it.next();
				// A theme without currency was not filled in and is skipped together with its
				// taxes, attachments and risk.
				if (lo_tema.getCodigoDivisa().equals(""))
					continue;
				lo_tema.setCodigoNotaContable(li_nota);
				int li_tema = AccesoDatos.insertarFila(lo_con, "NOTA_CONTABLE_TEMA",
						COLUMNAS_NOTA_CONTABLE_TEMA, lo_tema);
				for (Iterator it2 = lo_tema.getImpuestoTema().iterator(); it2.hasNext();) {
					NotaContableTemaImpuesto lo_impuesto = (NotaContableTemaImpuesto) it2.next();
					lo_impuesto.setCodigoTemaNotaContable(li_tema);
					AccesoDatos.insertarFila(lo_con, "NOTA_CONTABLE_TEMA_IMPUESTO",
							"CODIGO_TEMA_NOTA_CONTABLE, CODIGO_IMPUESTO, BASE, CALCULADO, EXONERA", lo_impuesto);
				}
				for (Iterator it2 = lo_tema.getAnexoTema().iterator(); it2.hasNext();) {
					Anexo lo_anexo = (Anexo) it2.next();
					lo_anexo.setCodigoInstancia(li_instancia);
					// Attachments point to the note-theme row, not to the concept theme.
					lo_anexo.setCodigoTema(li_tema);
					lo_anexo.setCodigoUsuario(codigoUsuario);
					AccesoDatos.insertarFila(lo_con, "ANEXO", COLUMNAS_ANEXO,
							lo_anexo);
				}
				RiesgoOperacional lo_riesgo = lo_tema.getRiesgoOperacional();
				// Risk is stored only when a risk class was chosen.
				if (!lo_riesgo.getCodigoClaseRiesgo().equals("")) {
					lo_riesgo.setCodigoNotaContable(li_nota);
					lo_riesgo.setCodigoTemaNotaContable(li_tema);
					AccesoDatos.insertarFila(lo_con, "RIESGO_OPERACIONAL",
							"CODIGO_NOTA_CONTABLE, CODIGO_TEMA_NOTA_CONTABLE, IMPORTE_PARCIAL, IMPORTE_TOTAL, FECHA_EVENTO, FECHA_DESCUBRIMIENTO_EVENTO, "
									+ "CODIGO_TIPO_PERDIDA, CODIGO_CLASE_RIESGO, CODIGO_PROCESO, CODIGO_LINEA_OPERATIVA, CODIGO_PRODUCTO", lo_riesgo);
				}
			}
			// Totals per currency feed SQL_TOTAL_NOTA, which later decides the ente step and its
			// candidates.
			for (Iterator it = totales.iterator(); it.hasNext();) {
				NotaContableTotal lo_total = (NotaContableTotal) it.next();
				lo_total.setCodigoNotaContable(li_nota);
				AccesoDatos.insertarFila(lo_con, "NOTA_CONTABLE_TOTAL",
						"CODIGO_NOTA_CONTABLE, CODIGO_DIVISA, TOTAL", lo_total);
			}
			AccesoDatos.ejecutar(lo_con,
					"INSERT INTO ACTIVIDAD_REALIZADA (CODIGO_INSTANCIA, CODIGO_USUARIO, FECHA_HORA, ESTADO, RESULTADO) VALUES (?, ?, ?, '2', 'REGISTRADA')",
					new Object[] { new Integer(li_instancia),
							new Integer(codigoUsuario), lc_fechaHora });
			// Single commit: note, instance, themes, their children, totals and activity appear
			// together or not at all.
			lo_con.commit();
			return li_instancia;
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
			RADICACION.unlock();
		}
	}

	/**
	 * Also used, prefixed 'NC01: ', as the error moverInstancia raises when the instance is no
	 * longer the user's.
	 */
	private static final String NOTA_NO_PENDIENTE = "La nota ya no está entre sus pendientes.";

	/**
	 * "" si la instancia es del usuario y el paso que sigue a su decision
	 * tiene quien lo tome, es el precierre o es la devolucion al autor; si
	 * no, el mensaje. No cambia nada.
	 */
	public String verificarUsuarioSiguienteActividad(Instancia instancia,
			int codigoUsuario, boolean aprobar, int codigoCausalDevolucion)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Uses the codigoUsuarioActual carried by the given object, so the caller's copy must be
		// current; moverInstancia checks it again in the database.
		if (instancia.getCodigoUsuarioActual() != codigoUsuario)
			return NOTA_NO_PENDIENTE;
		// A rejection always goes back to the author, so there is nothing to check.
		if (!aprobar)
			return "";
		UsuarioModulo lo_usuario = new UsuarioModulo();
		lo_usuario.setCodigo(codigoUsuario);
		// The approver's role lets getRolSiguientePaso test whether their general amount covers
		// the note.
		int li_rolAprobador = this.getUsuarioModulo(lo_usuario).getCodigoRol();
		Connection lo_con = null;
		try {
			// Read-only use: autocommit stays on and nothing is written.
			lo_con = AccesoDatos.getConexion();
			int li_rol = this.getRolSiguientePaso(lo_con, instancia
					.getCodigoNotaContable(), instancia.getCodigoRol(),
					li_rolAprobador);
			// Pre-close (0) needs no one; any other step needs a candidate, with no user excluded.
			if (li_rol == 0
					|| this.getResponsable(lo_con, instancia
							.getCodigoNotaContable(), li_rol, 0) != 0)
				return "";
			// Role 3 only follows role 0, a returned note being resubmitted.
			if (li_rol == 3)
				return "No existe ningún usuario activo con rol 'SubGerente, Gerente o Responsable del Área Central' para la sucursal "
						+ instancia.getCodigoSucursalOrigen() + ". Consulte al Administrador del sistema.";
			if (li_rol == 5)
				return "No existe ningún ente autorizador activo con un monto autorizado que cubra el total de la nota. Consulte al Administrador del sistema.";
			return "No existe ningún padrino activo para la unidad de análisis del concepto. Consulte al Administrador del sistema.";
		} catch (SQLException le_e) {
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	/**
	 * Shared by crearInstanciaNotaContable and guardarTemas, so both write the same theme fields.
	 */
	private static final String COLUMNAS_NOTA_CONTABLE_TEMA = "CODIGO_NOTA_CONTABLE, CODIGO_TEMA, FECHA_CONTABLE, PARTIDA_CONTABLE, NATURALEZA_PARTIDA_CONTABLE, "
			+ "CODIGO_SUCURSAL_DESTINO_PARTIDA, CONTRAPARTIDA_CONTABLE, NATURALEZA_CONTRAPARTIDA_CONTABLE, CODIGO_SUCURSAL_DESTINO_CONTRA_PARTIDA, CODIGO_DIVISA, MONTO, "
			+ "REFERENCIA1, REFERENCIA2, TIPO_IDENTIFICACION1, NUMERO_IDENTIFICACION1, DIGITO_VERIFICACION1, NOMBRE_COMPLETO1, CONTRATO1, "
			+ "TIPO_IDENTIFICACION2, NUMERO_IDENTIFICACION2, DIGITO_VERIFICACION2, NOMBRE_COMPLETO2, CONTRATO2, DESCRIPCION";

	/**
	 * Shared by every attachment insert, so new attachments always carry instance, note theme and
	 * user.
	 */
	private static final String COLUMNAS_ANEXO = "CODIGO_INSTANCIA, CODIGO_TEMA, CODIGO_USUARIO, ESTADO_INSTANCIA, FECHA_HORA, NOMBRE, ARCHIVO";

	/**
	 * Guarda los temas de la sesion sobre los de la nota (por codigo de tema
	 * del concepto): los campos, los impuestos y los anexos; un tema nuevo
	 * solo si tiene divisa. Luego los totales.
	 */
	private void guardarTemas(Connection con, Instancia instancia,
			Collection temas, Collection totales, int codigoUsuario)
			throws SQLException {
		Iterator it = temas.iterator();
		while (it.hasNext()) {
			NotaContableTema lo_tema = (NotaContableTema) it.next();
			lo_tema.setCodigoNotaContable(instancia.getCodigoNotaContable());
			// Finds the stored row of the same concept theme in this note; a codigo of 0 means
			// none, which sends the theme to the insert branch.
			lo_tema.setCodigo(((NotaContableTema) AccesoDatos.consultarUno(con,
					"SELECT CODIGO FROM NOTA_CONTABLE_TEMA WHERE CODIGO_NOTA_CONTABLE = ? AND CODIGO_TEMA = ?",
					new Object[] { new Integer(instancia.getCodigoNotaContable()),
							new Integer(lo_tema.getCodigoTema()) },
					NotaContableTema.class)).getCodigo());
			// Existing rows are updated; new ones are inserted only when they have a currency, and
			// a new theme without one is skipped whole, taxes and attachments included.
			if (lo_tema.getCodigo() != 0)
				AccesoDatos.actualizar(con, "NOTA_CONTABLE_TEMA",
						COLUMNAS_NOTA_CONTABLE_TEMA, lo_tema, codigoUsuario);
			else if (!lo_tema.getCodigoDivisa().equals(""))
				AccesoDatos.insertar(con, "NOTA_CONTABLE_TEMA",
						COLUMNAS_NOTA_CONTABLE_TEMA, lo_tema, codigoUsuario);
			else
				continue;
			Iterator itImpuestos = lo_tema.getImpuestoTema().iterator();
			while (itImpuestos.hasNext()) {
				NotaContableTemaImpuesto lo_impuesto = (NotaContableTemaImpuesto) itImpuestos
						.next();
				// After an insert this reads the code insertar left on the theme, so the taxes
				// attach to the new row only if insertar sets it.
				lo_impuesto.setCodigoTemaNotaContable(lo_tema.getCodigo());
				// Known tax rows update only base, calculated value and exoneration; new ones need
				// a tax code, and an entry with neither code is ignored.
				if (lo_impuesto.getCodigo() != 0)
					AccesoDatos.actualizar(con, "NOTA_CONTABLE_TEMA_IMPUESTO",
							"BASE, CALCULADO, EXONERA", lo_impuesto, codigoUsuario);
				else if (lo_impuesto.getCodigoImpuesto() != 0)
					AccesoDatos.insertar(con, "NOTA_CONTABLE_TEMA_IMPUESTO",
							"CODIGO_TEMA_NOTA_CONTABLE, CODIGO_IMPUESTO, BASE, CALCULADO, EXONERA",
							lo_impuesto, codigoUsuario);
			}
			// Starts with '0' so the NOT IN list is never empty; with no attachments it reads 'NOT
			// IN (0)' and every attachment of the theme is removed.
			String lc_anexos = "0";
			Iterator itAnexos = lo_tema.getAnexoTema().iterator();
			while (itAnexos.hasNext()) {
				Anexo lo_anexo = (Anexo) itAnexos.next();
				// Attachments with codigo 0 are new and receive the instance and note-theme codes
				// before insert.
				if (lo_anexo.getCodigo() == 0) {
					lo_anexo.setCodigoInstancia(instancia.getCodigo());
					lo_anexo.setCodigoTema(lo_tema.getCodigo());
					AccesoDatos.insertar(con, "ANEXO", COLUMNAS_ANEXO, lo_anexo,
							codigoUsuario);
				}
				// Collects the codes to keep, new ones included through the code insertar leaves
				// on the object; session codes 8 and 11 give '0, 8, 11', and any other attachment
				// of the theme is deleted next.
				lc_anexos += ", " + lo_anexo.getCodigo();
			}
			AccesoDatos.ejecutar(con, "DELETE FROM ANEXO WHERE CODIGO_TEMA = ? AND CODIGO NOT IN (" + lc_anexos + ")",
					parametro(lo_tema.getCodigo()));
		}
		// Totals are replaced whole: deleted for the note and reinserted from the session list.
		AccesoDatos.ejecutar(con,
				"DELETE FROM NOTA_CONTABLE_TOTAL WHERE CODIGO_NOTA_CONTABLE = ?",
				parametro(instancia.getCodigoNotaContable()));
		it = totales.iterator();
		while (it.hasNext()) {
			NotaContableTotal lo_total = (NotaContableTotal) it.next();
			lo_total.setCodigoNotaContable(instancia.getCodigoNotaContable());
			AccesoDatos.insertar(con, "NOTA_CONTABLE_TOTAL",
					"CODIGO_NOTA_CONTABLE, CODIGO_DIVISA, TOTAL", lo_total,
					codigoUsuario);
		}
	}

	/**
	 * Pasa la instancia abierta asignada al usuario, y su nota, al estado,
	 * usuario y rol dados, y escribe la actividad.
	 */
	private void moverInstancia(Connection con, Instancia instancia,
			String estado, int codigoUsuarioAsignado, int codigoRol,
			int codigoUsuario, String resultado, int codigoCausalDevolucion)
			throws SQLException {
		// The WHERE also checks that the instance is still open and held by this user; if another
		// action moved it first, no row changes and the exception undoes the whole transaction,
		// saved themes included.
		if (AccesoDatos.ejecutar(con,
				"UPDATE INSTANCIA SET ESTADO = ?, CODIGO_USUARIO_ACTUAL = ?, CODIGO_ROL = ? "
						+ "WHERE CODIGO = ? AND CODIGO_USUARIO_ACTUAL = ? AND ESTADO IN ('1', '2', '3')",
				new Object[] { estado, new Integer(codigoUsuarioAsignado),
						new Integer(codigoRol), new Integer(instancia.getCodigo()),
						new Integer(codigoUsuario) }) == 0)
			throw new SQLException("NC01: " + NOTA_NO_PENDIENTE);
		// The note's state follows the instance's.
		AccesoDatos.ejecutar(con,
				"UPDATE NOTA_CONTABLE SET ESTADO = ? WHERE CODIGO = ?",
				new Object[] { estado,
						new Integer(instancia.getCodigoNotaContable()) });
		// Records who acted, the new state, the result text and the return cause, 0 when there is
		// none.
		ActividadRealizada lo_actividad = new ActividadRealizada();
		lo_actividad.setCodigoInstancia(instancia.getCodigo());
		lo_actividad.setCodigoUsuario(codigoUsuario);
		lo_actividad.setFechaHora(DateUtils.getTimestamp());
		lo_actividad.setEstado(estado);
		lo_actividad.setResultado(resultado);
		lo_actividad.setCodigoCausalDevolucion(codigoCausalDevolucion);
		AccesoDatos.insertar(con, "ACTIVIDAD_REALIZADA",
				"CODIGO_INSTANCIA, CODIGO_USUARIO, FECHA_HORA, ESTADO, RESULTADO, CODIGO_CAUSAL_DEVOLUCION",
				lo_actividad, codigoUsuario);
	}

	/**
	 * En una transaccion: guarda los temas de la sesion (nota "R") y pasa la
	 * nota al paso que sigue; aprobada, al aprobador de la sucursal ("2"), al
	 * ente autorizador o al padrino ("3") o al precierre ("4"); rechazada, a
	 * su autor en "1" con la causal. Retorna el usuario asignado, 0 en el
	 * precierre.
	 */
	public int siguienteActividad(Instancia instancia, Collection temas,
			Collection totales, int codigoUsuario, boolean aprobar,
			int codigoCausalDevolucion) throws RemoteException,
			NamingException, CreateException, SQLException {
		UsuarioModulo lo_usuario = new UsuarioModulo();
		lo_usuario.setCodigo(codigoUsuario);
		// Looked up on its own connection before this transaction opens; the role feeds the
		// general-amount check.
		int li_rolAprobador = this.getUsuarioModulo(lo_usuario).getCodigoRol();
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			NotaContable lo_nota = (NotaContable) AccesoDatos.consultarUno(
					lo_con, "SELECT * FROM NOTA_CONTABLE WHERE CODIGO = ?",
					parametro(instancia.getCodigoNotaContable()),
					NotaContable.class);
			// Themes are saved only for notes of type 'R' and only when the session sent them;
			// null leaves stored themes untouched.
			if (lo_nota.getTipoNota().equals("R") && temas != null)
				this.guardarTemas(lo_con, instancia, temas, totales,
						codigoUsuario);
			// A rejection needs no next role: 0 is stored, which later sends a resubmission back
			// to role 3.
			int li_rol = aprobar ? this.getRolSiguientePaso(lo_con, lo_nota
					.getCodigo(), instancia.getCodigoRol(), li_rolAprobador) : 0;
			// Approval takes the candidate for the next role, 0 for pre-close; rejection hands the
			// note back to its author.
			int li_asignado = aprobar ? this.getResponsable(lo_con, lo_nota
					.getCodigo(), li_rol, 0) : lo_nota.getCodigoUsuario();
			// States: rejection '1'; role 0 '4'; role 3 '2'; roles 5 and 4 '3'. A role 6 approver
			// at step 3, with a concept topic and a total above that role's general amount, gives
			// role 5, state '3' and the first covering ente. With no candidate the instance is
			// saved with user 0, which verificarUsuarioSiguienteActividad reports beforehand.
			this.moverInstancia(lo_con, instancia, !aprobar ? "1"
					: li_rol == 0 ? "4" : li_rol == 3 ? "2" : "3", li_asignado,
					li_rol, codigoUsuario, aprobar ? "APROBADA" : "RECHAZADA",
					codigoCausalDevolucion);
			lo_con.commit();
			// Returns the assigned user, 0 at pre-close or when no candidate was found.
			return li_asignado;
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	/**
	 * La instancia abierta asignada al usuario pasa a anulada ("6").
	 */
	public void anularNotaContable(Instancia instancia, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			lo_con.setAutoCommit(false);
			// User and role 0 leave the annulled instance unassigned; the same ownership check of
			// moverInstancia applies.
			this.moverInstancia(lo_con, instancia, "6", 0, 0, codigoUsuario,
					"ANULADA", 0);
			lo_con.commit();
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	/**
	 * Las instancias abiertas asignadas a codigoUsuarioActual (0: sin
	 * asignar).
	 */
	public Collection getInstanciasPorUsuario(Instancia instancia)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// COALESCE lets 0 also match instances whose current user is NULL.
		return AccesoDatos.consultar(SQL_INSTANCIA
				+ " WHERE COALESCE(I.CODIGO_USUARIO_ACTUAL, 0) = ? AND I.ESTADO IN ('1', '2', '3') ORDER BY I.CODIGO",
				parametro(instancia.getCodigoUsuarioActual()), Instancia.class);
	}

	/**
	 * Las instancias por estado, sucursal de origen de la nota y rol del
	 * usuario asignado; "" y 0 no filtran.
	 */
	public Collection getInstanciasPorEstadoYSucursalOrigenYRol(String estado,
			String codigoSucursal, int codigoRol) throws RemoteException,
			NamingException, CreateException, SQLException {
		// Each filter is bound twice, the first copy switching it off on '' or 0. The role is the
		// assigned user's, so with a role given, unassigned instances drop out because
		// U.CODIGO_ROL is null.
		return AccesoDatos.consultar(SQL_INSTANCIA
				+ " WHERE (? = '' OR I.ESTADO = ?) AND (? = '' OR N.CODIGO_SUCURSAL_ORIGEN = ?) AND (? = 0 OR U.CODIGO_ROL = ?)"
				+ " ORDER BY U.CODIGO_EMPLEADO, I.CODIGO", new Object[] { estado,
				estado, codigoSucursal, codigoSucursal, new Integer(codigoRol),
				new Integer(codigoRol) }, Instancia.class);
	}

	public void addAnexo(Anexo anexo, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Written on its own through escribir, outside the note transactions.
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "ANEXO", COLUMNAS_ANEXO,
				anexo, codigoUsuario);
	}

	/**
	 * Las observaciones de la instancia (codigoInstancia).
	 */
	public Collection getObservacionesPorTema(Observacion observacion)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return AccesoDatos.consultar(
				"SELECT O.*, U.CODIGO_EMPLEADO NOMBRE_USUARIO FROM OBSERVACION O LEFT JOIN USUARIO_MODULO U ON U.CODIGO = O.CODIGO_USUARIO "
						+ "WHERE O.CODIGO_INSTANCIA = ? ORDER BY O.CODIGO",
				parametro(observacion.getCodigoInstancia()), Observacion.class);
	}

	public void addObservacion(Observacion observacion, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// The column list includes the theme and the instance state at the time of writing.
		AccesoDatos.escribir(AccesoDatos.INSERTAR, "OBSERVACION",
				"CODIGO_INSTANCIA, CODIGO_TEMA, CODIGO_USUARIO, ESTADO_INSTANCIA, FECHA_HORA, NOTAS",
				observacion, codigoUsuario);
	}

	public void deleteObservacion(Observacion observacion, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.ELIMINAR, "OBSERVACION", null,
				observacion, codigoUsuario);
	}

	public Collection getCausalesDevolucionPorEstado(
			CausalDevolucion causalDevolucion) throws RemoteException,
			NamingException, CreateException, SQLException {
		return AccesoDatos.consultar(
				"SELECT * FROM CAUSAL_DEVOLUCION WHERE ESTADO = ? ORDER BY NOMBRE",
				new Object[] { causalDevolucion.getEstado() },
				CausalDevolucion.class);
	}
}
