package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.CuentaCOD;
import com.torleren.bbva.notascontables.dto.Impuesto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.Tema;
import com.torleren.bbva.notascontables.dto.TemaAutorizacion;
import com.torleren.bbva.notascontables.dto.TemaImpuesto;
import com.torleren.bbva.notascontables.dto.TemaProducto;
import com.torleren.bbva.notascontables.dto.UnidadAnalisis;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Acceso a las tablas propias del modulo de Notas Contables.
 */
public class NotasContablesSessionAccessBean {

	private static final String SQL_USUARIO_MODULO = "SELECT U.*, R.NOMBRE NOMBRE_ROL FROM USUARIO_MODULO U LEFT JOIN ROL R ON R.CODIGO = U.CODIGO_ROL";

	private Collection buscar(String sql, String palabraClave, Class clase)
			throws SQLException {
		return AccesoDatos.consultar(sql, new Object[] {
				"%" + palabraClave.toUpperCase() + "%",
				"%" + palabraClave.toUpperCase() + "%" }, clase);
	}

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
		return this.buscar(
				"SELECT * FROM ROL WHERE UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ? ORDER BY CODIGO",
				palabraClave, Rol.class);
	}

	public void addRol(Rol rol, int codigoUsuario) throws RemoteException,
			NamingException, CreateException, SQLException {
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
		return (UsuarioModulo) AccesoDatos.consultarUno(SQL_USUARIO_MODULO
				+ " WHERE U.CODIGO = ? OR (? = 0 AND U.CODIGO_EMPLEADO = ?)",
				new Object[] { new Integer(usuarioModulo.getCodigo()),
						new Integer(usuarioModulo.getCodigo()),
						usuarioModulo.getCodigoEmpleado() },
				UsuarioModulo.class);
	}

	// Catalogos de parametros y auditoria

	private static final String SQL_UNIDAD_ANALISIS = "SELECT A.*, S.NOMBRE NOMBRE_SUCURSAL FROM UNIDAD_ANALISIS A LEFT JOIN SUCURSAL S ON S.CODIGO = A.CODIGO_SUCURSAL";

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

	// Conceptos y temas

	private static final String SQL_CONCEPTO = "SELECT C.*, T.NOMBRE NOMBRE_TEMA_AUTORIZACION, S.NOMBRE NOMBRE_UNIDAD_ANALISIS FROM CONCEPTO C "
			+ "LEFT JOIN TEMA_AUTORIZACION T ON T.CODIGO = C.CODIGO_TEMA_AUTORIZACION LEFT JOIN UNIDAD_ANALISIS U ON U.CODIGO = C.CODIGO_UNIDAD_ANALISIS "
			+ "LEFT JOIN SUCURSAL S ON S.CODIGO = U.CODIGO_SUCURSAL";

	private static final String SQL_CONCEPTO_CON_TEMAS = " EXISTS (SELECT 1 FROM TEMA TE WHERE TE.CODIGO_CONCEPTO = C.CODIGO AND TE.ESTADO = 'A')";

	private static final String COLUMNAS_CONCEPTO = "NOMBRE, CODIGO_TEMA_AUTORIZACION, CODIGO_UNIDAD_ANALISIS, ORIGEN_DESTINO, SOPORTES, AUTORIZACION_TERCERO, "
			+ "VISTO_BUENO_ANALISIS, CENTROS_AUTORIZADOS_SUCURSALES, CENTROS_AUTORIZADOS_AREAS_CENTRALES, CENTROS_AUTORIZADOS_CENTRO_ESPECIAL, ESTADO";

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
		return AccesoDatos.consultar(
				"SELECT * FROM TEMA WHERE CODIGO_CONCEPTO = ? AND (UPPER(NOMBRE) LIKE ? OR CAST(CODIGO AS VARCHAR) LIKE ?) ORDER BY CODIGO",
				new Object[] { new Integer(codigoConcepto),
						"%" + palabraClave.toUpperCase() + "%",
						"%" + palabraClave.toUpperCase() + "%" }, Tema.class);
	}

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
		AccesoDatos.ejecutar(con,
				"DELETE FROM TEMA_IMPUESTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema));
		AccesoDatos.ejecutar(con,
				"DELETE FROM TEMA_PRODUCTO WHERE CODIGO_TEMA = ?",
				parametro(codigoTema));
		for (it = impuestos.iterator(); it.hasNext();) {
			TemaImpuesto lo_impuesto = (TemaImpuesto) it.next();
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
			if (operacion == AccesoDatos.INSERTAR)
				AccesoDatos.insertar(lo_con, "TEMA", COLUMNAS_TEMA, tema,
						codigoUsuario);
			else if (operacion == AccesoDatos.ACTUALIZAR)
				AccesoDatos.actualizar(lo_con, "TEMA", COLUMNAS_TEMA, tema,
						codigoUsuario);
			this.guardarImpuestosYProductos(lo_con, tema.getCodigo(),
					impuestos, productos, codigoUsuario);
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
		this.escribirTema(AccesoDatos.ELIMINAR, tema, new ArrayList(),
				new ArrayList(), codigoUsuario);
	}

	public void changeEstadoTema(Tema tema, int codigoUsuario)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		AccesoDatos.escribir(AccesoDatos.CAMBIAR_ESTADO, "TEMA", null, tema,
				codigoUsuario);
	}

	// Cadena de aprobacion: usuarios, padrinos, entes autorizadores y montos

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
		if (codigoRolPaso == 0)
			return 3;
		String lc_sql = "SELECT C.* FROM NOTA_CONTABLE N JOIN CONCEPTO C ON C.CODIGO = N.CODIGO_CONCEPTO WHERE N.CODIGO = ?";
		if (codigoRolPaso == 3
				&& ((Concepto) AccesoDatos.consultarUno(con, lc_sql
						+ " AND C.CODIGO_TEMA_AUTORIZACION IS NOT NULL AND NOT EXISTS (SELECT 1 FROM MONTO_AUTORIZADO_GENERAL G "
						+ "WHERE G.ESTADO = 'A' AND G.CODIGO_ROL = ? AND G.CODIGO_TEMA_AUTORIZACION = C.CODIGO_TEMA_AUTORIZACION "
						+ "AND G.CODIGO_TIPO_AUTORIZACION = N.CODIGO_TIPO_EVENTO AND G.MONTO >= " + SQL_TOTAL_NOTA + ")",
						new Object[] { new Integer(codigoNotaContable),
								new Integer(codigoRolAprobador) }, Concepto.class)).getCodigo() != 0)
			return 5;
		if (codigoRolPaso != 4
				&& ((Concepto) AccesoDatos.consultarUno(con, lc_sql,
						parametro(codigoNotaContable), Concepto.class))
						.getVistoBuenoAnalisis().equals("S"))
			return 4;
		return 0;
	}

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
			Iterator it = AccesoDatos.consultar(lo_con,
					"SELECT * FROM INSTANCIA WHERE CODIGO_USUARIO_ACTUAL = ? AND ESTADO IN ('1', '2', '3')",
					parametro(codigoUsuario), Instancia.class).iterator();
			while (it.hasNext()) {
				Instancia lo_instancia = (Instancia) it.next();
				AccesoDatos.ejecutar(lo_con,
						"UPDATE INSTANCIA SET CODIGO_USUARIO_ACTUAL = ? WHERE CODIGO = ?",
						new Object[] {
								new Integer(this.getResponsable(lo_con,
										lo_instancia.getCodigoNotaContable(),
										lo_instancia.getCodigoRol(),
										codigoUsuario)),
								new Integer(lo_instancia.getCodigo()) });
			}
			lo_con.commit();
		} catch (SQLException le_e) {
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	// Notas contables y su flujo
}
