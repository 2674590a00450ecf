package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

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
}
