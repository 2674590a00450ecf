package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.dto.Concepto;
import com.torleren.bbva.notascontables.dto.Instancia;
import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.TemaAutorizacion;
import com.torleren.bbva.notascontables.dto.UnidadAnalisis;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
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
