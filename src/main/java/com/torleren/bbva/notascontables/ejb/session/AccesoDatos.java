/*
 * Shared static JDBC helpers. getConexion opens a new connection on each call and runs the schema
 * script on the first one. consultar and consultarUno turn rows into DTOs by reflection, matching
 * each column label, without underscores and ignoring case, to a getter and a setter. insertar,
 * actualizar, eliminar and cambiarEstado write one row by its CODIGO and give the stored row
 * before and after to auditar, which records the changed fields. Overloads that take a Connection
 * leave commit and closing to the caller; the others, and escribir with its single transaction,
 * open their own connection and always close it.
 */
package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.util.Configuracion;
import com.torleren.bbva.notascontables.util.DateUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Acceso JDBC comun de los session beans: conexion, filas a DTO (columna
 * CODIGO_USUARIO = propiedad codigoUsuario), escrituras con su auditoria.
 */
class AccesoDatos {

	/**
	 * Set once the script has run; if RUNSCRIPT throws, it stays false and the next call runs the
	 * script again.
	 */
	private static boolean esquemaCreado = false;

	/**
	 * Synchronized so two concurrent first calls cannot both run the script; the caller owns the
	 * returned connection and must close it, for example through cerrar.
	 */
	static synchronized Connection getConexion() throws SQLException {
		Connection lo_con = DriverManager.getConnection(Configuracion
				.getPropiedad("jdbc.url"), Configuracion
				.getPropiedad("jdbc.user"), Configuracion
				.getPropiedad("jdbc.password"));
		if (!esquemaCreado) {
			Statement lo_st = lo_con.createStatement();
			// RUNSCRIPT is H2 syntax: it executes the SQL file found on the classpath, read as
			// UTF-8.
			lo_st.execute("RUNSCRIPT FROM 'classpath:/notascontables.sql' CHARSET 'UTF-8'");
			lo_st.close();
			esquemaCreado = true;
		}
		return lo_con;
	}

	/**
	 * Error con el codigo al inicio del mensaje: el SQLState, o el codigo
	 * propio del modulo si ya lo trae.
	 */
	static SQLException error(SQLException e) {
		// Example: SQLState 23505 with message "Duplicate" gives "23505: Duplicate". That message
		// already starts with "23505:", so passing it through error again returns it unchanged,
		// and nested helpers never add the prefix twice.
		if (e.getSQLState() == null || e.getMessage().startsWith(e.getSQLState() + ":"))
			return e;
		return new SQLException(e.getSQLState() + ": " + e.getMessage(), e
				.getSQLState(), e);
	}

	static void cerrar(Connection con) {
		// Errors on close are dropped so cleanup in a finally block cannot replace the exception
		// being thrown.
		try {
			if (con != null)
				con.close();
		} catch (SQLException le_e) {
		}
	}

	static void deshacer(Connection con) {
		// Same for rollback: a failed rollback must not hide the original SQLException.
		try {
			if (con != null)
				con.rollback();
		} catch (SQLException le_e) {
		}
	}

	private static PreparedStatement preparar(Connection con, String sql,
			Object[] parametros) throws SQLException {
		// Generated keys are requested on every statement so ejecutar can read them; parameters
		// bind in order from index 1, and a null array binds none.
		PreparedStatement lo_ps = con.prepareStatement(sql,
				Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; parametros != null && i < parametros.length; i++)
			lo_ps.setObject(i + 1, parametros[i]);
		return lo_ps;
	}

	/**
	 * Returns the first public method, inherited ones included, named prefix plus the property
	 * without underscores, compared ignoring case. It must take no parameters when tipo is null,
	 * or exactly one of type tipo otherwise; for example "CODIGO_USUARIO" with "set" and int finds
	 * setCodigoUsuario(int). Returns null if no method matches.
	 */
	private static Method metodo(Class clase, String prefijo, String propiedad,
			Class tipo) {
		Method[] lo_metodos = clase.getMethods();
		for (int i = 0; i < lo_metodos.length; i++) {
			String lc_nombre = lo_metodos[i].getName();
			if (lc_nombre.startsWith(prefijo)
					&& lc_nombre.substring(prefijo.length()).equalsIgnoreCase(
							propiedad.replaceAll("_", ""))
					&& lo_metodos[i].getParameterTypes().length == (tipo == null ? 0
							: 1)
					&& (tipo == null || lo_metodos[i].getParameterTypes()[0]
							.equals(tipo)))
				return lo_metodos[i];
		}
		return null;
	}

	/**
	 * Valor de la propiedad del DTO, o null si no la tiene.
	 */
	static Object valor(Object dto, String propiedad) {
		Method lo_get = metodo(dto.getClass(), "get", propiedad, null);
		if (lo_get == null)
			lo_get = metodo(dto.getClass(), "is", propiedad, null);
		try {
			// Reflection failures become an unchecked IllegalStateException carrying the cause's
			// toString.
			return lo_get == null ? null : lo_get.invoke(dto, new Object[0]);
		} catch (Exception le_e) {
			throw new IllegalStateException(le_e.toString());
		}
	}

	static void asignar(Object dto, String propiedad, Object valor) {
		Method lo_get = metodo(dto.getClass(), "get", propiedad, null);
		if (lo_get == null)
			lo_get = metodo(dto.getClass(), "is", propiedad, null);
		// The setter must take exactly the getter's return type: with getTotal returning Double,
		// setTotal(Double) is used and setTotal(double) is ignored. No getter, or no such setter,
		// means nothing is assigned and no error is raised.
		Method lo_set = lo_get == null ? null : metodo(dto.getClass(), "set",
				propiedad, lo_get.getReturnType());
		try {
			if (lo_set != null)
				lo_set.invoke(dto, new Object[] { valor });
		} catch (Exception le_e) {
			throw new IllegalStateException(le_e.toString());
		}
	}

	private static Object mapear(ResultSet rs, Class clase) throws SQLException {
		Object lo_dto;
		try {
			lo_dto = clase.newInstance();
		} catch (Exception le_e) {
			throw new IllegalStateException(le_e.toString());
		}
		ResultSetMetaData lo_md = rs.getMetaData();
		for (int i = 1; i <= lo_md.getColumnCount(); i++) {
			String lc_columna = lo_md.getColumnLabel(i);
			Method lo_get = metodo(clase, "get", lc_columna, null);
			if (lo_get == null)
				lo_get = metodo(clase, "is", lc_columna, null);
			// Columns with no matching property are skipped, so SELECT * may return extra columns.
			if (lo_get == null)
				continue;
			Class lo_tipo = lo_get.getReturnType();
			Object lo_valor;
			// The getter's return type picks the read: NULL text becomes "", NULL numbers become 0
			// because getInt and getDouble return 0 for NULL, and dates may stay null. Any other
			// type leaves the column unmapped.
			if (lo_tipo.equals(String.class))
				lo_valor = rs.getString(i) == null ? "" : rs.getString(i);
			else if (lo_tipo.equals(int.class) || lo_tipo.equals(Integer.class))
				lo_valor = new Integer(rs.getInt(i));
			else if (lo_tipo.equals(double.class) || lo_tipo.equals(Double.class))
				lo_valor = new Double(rs.getDouble(i));
			else if (lo_tipo.equals(boolean.class))
				lo_valor = Boolean.valueOf(rs.getBoolean(i));
			else if (lo_tipo.equals(java.sql.Date.class))
				lo_valor = rs.getDate(i);
			else
				continue;
			asignar(lo_dto, lc_columna, lo_valor);
		}
		return lo_dto;
	}

	static ArrayList consultar(Connection con, String sql,
			Object[] parametros, Class clase) throws SQLException {
		ArrayList lo_filas = new ArrayList();
		PreparedStatement lo_ps = preparar(con, sql, parametros);
		ResultSet lo_rs = lo_ps.executeQuery();
		while (lo_rs.next())
			lo_filas.add(mapear(lo_rs, clase));
		// Only the statement is closed; the connection stays with the caller. A query with no rows
		// gives an empty list.
		lo_ps.close();
		return lo_filas;
	}

	static ArrayList consultar(String sql, Object[] parametros, Class clase)
			throws SQLException {
		Connection lo_con = null;
		try {
			lo_con = getConexion();
			return consultar(lo_con, sql, parametros, clase);
		} catch (SQLException le_e) {
			throw error(le_e);
		} finally {
			cerrar(lo_con);
		}
	}

	/**
	 * La primera fila, o un DTO vacio si no hay ninguna.
	 */
	static Object consultarUno(Connection con, String sql,
			Object[] parametros, Class clase) throws SQLException {
		ArrayList lo_filas = consultar(con, sql, parametros, clase);
		try {
			// Never returns null: with no rows it returns a new instance whose fields keep their
			// initial values, for example codigo 0. Rows after the first are ignored.
			return lo_filas.isEmpty() ? clase.newInstance() : lo_filas.get(0);
		} catch (Exception le_e) {
			throw new IllegalStateException(le_e.toString());
		}
	}

	static Object consultarUno(String sql, Object[] parametros, Class clase)
			throws SQLException {
		Connection lo_con = null;
		try {
			lo_con = getConexion();
			return consultarUno(lo_con, sql, parametros, clase);
		} catch (SQLException le_e) {
			throw error(le_e);
		} finally {
			cerrar(lo_con);
		}
	}

	/**
	 * Ejecuta la sentencia; retorna la clave generada, o las filas afectadas.
	 * H2 da como clave la primaria de una tabla sin identidad, tambien al
	 * actualizar: solo una clave entera cuenta (la cuenta de PUC no cabe en
	 * un int).
	 */
	static int ejecutar(Connection con, String sql, Object[] parametros)
			throws SQLException {
		PreparedStatement lo_ps = preparar(con, sql, parametros);
		int li_filas = lo_ps.executeUpdate();
		ResultSet lo_rs = lo_ps.getGeneratedKeys();
		// If the first generated key is an Integer it is returned, for example 42 for a new row.
		// Any other object, such as a Long, or no key row at all, returns the update count
		// instead, for example 1 for a one-row UPDATE.
		Object lo_clave = lo_rs.next() ? lo_rs.getObject(1) : null;
		int li_clave = lo_clave instanceof Integer ? ((Integer) lo_clave)
				.intValue() : li_filas;
		lo_ps.close();
		return li_clave;
	}

	private static String texto(Object valor) {
		// Null prints as "", so in auditar a null value and an empty string count as equal.
		return valor == null ? "" : valor.toString();
	}

	/**
	 * Escribe un detalle por campo que cambia (anterior o nuevo null en un
	 * alta o una baja) y, si alguno cambia, el registro de auditoria.
	 */
	static void auditar(Connection con, int usuario, String tabla,
			String operacion, Object anterior, Object nuevo) throws SQLException {
		// Stays 0 until the first differing field. The header row is inserted then, only once, and
		// its generated key links every detail row; if no field differs, nothing is written.
		int li_auditoria = 0;
		// Getters come from whichever side exists: anterior is null on an insert, and nuevo is
		// null on a delete.
		Object lo_dto = nuevo == null ? anterior : nuevo;
		Method[] lo_metodos = lo_dto.getClass().getMethods();
		for (int i = 0; i < lo_metodos.length; i++) {
			String lc_nombre = lo_metodos[i].getName();
			Class lo_tipo = lo_metodos[i].getReturnType();
			// Only no-argument get methods count, and only when they return a primitive, String, a
			// Number type or a java.util.Date subclass such as java.sql.Date; getClass and "is"
			// getters are skipped.
			if (!lc_nombre.startsWith("get") || lc_nombre.equals("getClass")
					|| lo_metodos[i].getParameterTypes().length > 0
					|| !(lo_tipo.isPrimitive() || lo_tipo.equals(String.class)
							|| Number.class.isAssignableFrom(lo_tipo) || java.util.Date.class
							.isAssignableFrom(lo_tipo)))
				continue;
			String lc_propiedad = lc_nombre.substring(3);
			// A missing side reads as "": on an insert with codigo 7 the detail goes from "" to
			// "7", while an empty String field writes no detail.
			String lc_anterior = anterior == null ? "" : texto(valor(anterior,
					lc_propiedad));
			String lc_nuevo = nuevo == null ? "" : texto(valor(nuevo,
					lc_propiedad));
			if (!lc_anterior.equals(lc_nuevo) && li_auditoria == 0)
				li_auditoria = ejecutar(con,
						"INSERT INTO AUDITORIA (CODIGO_USUARIO, FECHA_HORA, TABLA, OPERACION) VALUES (?, ?, ?, ?)",
						new Object[] { new Integer(usuario),
								DateUtils.getTimestamp(), tabla, operacion });
			if (!lc_anterior.equals(lc_nuevo))
				ejecutar(con,
						"INSERT INTO DETALLE_AUDITORIA (CODIGO_AUDITORIA, CAMPO, VALOR_ANTERIOR, VALOR_NUEVO) VALUES (?, ?, ?, ?)",
						new Object[] { new Integer(li_auditoria), lc_propiedad,
								lc_anterior, lc_nuevo });
		}
	}

	private static Object[] valores(Object dto, String[] columnas, Object codigo) {
		// One extra slot when codigo is given, for the WHERE CODIGO = ? placeholder that comes
		// last.
		Object[] lo_valores = new Object[columnas.length + (codigo == null ? 0 : 1)];
		for (int i = 0; i < columnas.length; i++) {
			// Trimmed because "NOMBRE, ESTADO" splits into "NOMBRE" and " ESTADO".
			lo_valores[i] = valor(dto, columnas[i].trim());
			// Una referencia CODIGO_X en 0 es ninguna: NULL
			if (columnas[i].trim().startsWith("CODIGO_")
					&& new Integer(0).equals(lo_valores[i]))
				lo_valores[i] = null;
		}
		if (codigo != null)
			lo_valores[columnas.length] = codigo;
		return lo_valores;
	}

	/**
	 * Alta de la fila con las columnas dadas ("NOMBRE, ESTADO") leidas del
	 * DTO; retorna el codigo generado.
	 */
	static int insertar(Connection con, String tabla, String columnas,
			Object dto, int usuario) throws SQLException {
		int li_codigo = insertarFila(con, tabla, columnas, dto);
		// The generated key goes into the DTO before auditing, so the audit details include the
		// new codigo.
		asignar(dto, "codigo", new Integer(li_codigo));
		auditar(con, usuario, tabla, "INSERTAR", null, dto);
		return li_codigo;
	}

	/**
	 * Alta de la fila sin auditoria; retorna el codigo generado.
	 */
	static int insertarFila(Connection con, String tabla, String columnas,
			Object dto) throws SQLException {
		String[] lc_columnas = columnas.split(",");
		StringBuffer lc_marcas = new StringBuffer("?");
		for (int i = 1; i < lc_columnas.length; i++)
			lc_marcas.append(", ?");
		// Table and column names are joined into the SQL text; only the values are bound. "NOMBRE,
		// ESTADO" gives INSERT INTO T (NOMBRE, ESTADO) VALUES (?, ?).
		return ejecutar(con, "INSERT INTO " + tabla + " (" + columnas
				+ ") VALUES (" + lc_marcas + ")", valores(dto, lc_columnas, null));
	}

	static void actualizar(Connection con, String tabla, String columnas,
			Object dto, int usuario) throws SQLException {
		// The stored row is read before the update and again after it, so the audit compares
		// database states rather than the DTO; columns not listed keep their values.
		Object lo_anterior = fila(con, tabla, dto);
		String[] lc_columnas = columnas.split(",");
		StringBuffer lc_sql = new StringBuffer("UPDATE " + tabla + " SET ");
		for (int i = 0; i < lc_columnas.length; i++)
			lc_sql.append(i == 0 ? "" : ", ").append(lc_columnas[i]).append(" = ?");
		ejecutar(con, lc_sql + " WHERE CODIGO = ?", valores(dto, lc_columnas,
				valor(dto, "codigo")));
		auditar(con, usuario, tabla, "ACTUALIZAR", lo_anterior, fila(con,
				tabla, dto));
	}

	static void eliminar(Connection con, String tabla, Object dto, int usuario)
			throws SQLException {
		// Read before deleting, since afterwards there is no row to compare.
		Object lo_anterior = fila(con, tabla, dto);
		ejecutar(con, "DELETE FROM " + tabla + " WHERE CODIGO = ?",
				new Object[] { valor(dto, "codigo") });
		auditar(con, usuario, tabla, "ELIMINAR", lo_anterior, null);
	}

	/**
	 * Estado "A" pasa a "I" y cualquier otro a "A".
	 */
	static void cambiarEstado(Connection con, String tabla, Object dto,
			int usuario) throws SQLException {
		Object lo_anterior = fila(con, tabla, dto);
		// The new state comes from the stored row, not from the DTO: a stored "A" gives "I", and
		// "I", "" or any other value gives "A".
		ejecutar(con, "UPDATE " + tabla + " SET ESTADO = ? WHERE CODIGO = ?",
				new Object[] {
						"A".equals(valor(lo_anterior, "estado")) ? "I" : "A",
						valor(dto, "codigo") });
		auditar(con, usuario, tabla, "CAMBIAR ESTADO", lo_anterior, fila(con,
				tabla, dto));
	}

	private static Object fila(Connection con, String tabla, Object dto)
			throws SQLException {
		// With no stored row, this gives an empty DTO of the same class through consultarUno.
		return consultarUno(con, "SELECT * FROM " + tabla + " WHERE CODIGO = ?",
				new Object[] { valor(dto, "codigo") }, dto.getClass());
	}

	/**
	 * Operaciones de escritura de una fila en una transaccion propia.
	 */
	static final int INSERTAR = 0;
	static final int ACTUALIZAR = 1;
	static final int ELIMINAR = 2;
	static final int CAMBIAR_ESTADO = 3;

	static void escribir(int operacion, String tabla, String columnas,
			Object dto, int usuario) throws SQLException {
		Connection lo_con = null;
		try {
			lo_con = getConexion();
			// Autocommit is off so the row and its audit rows commit or roll back together.
			lo_con.setAutoCommit(false);
			// Any operacion other than 0, 1 or 2 runs cambiarEstado.
			if (operacion == INSERTAR)
				insertar(lo_con, tabla, columnas, dto, usuario);
			else if (operacion == ACTUALIZAR)
				actualizar(lo_con, tabla, columnas, dto, usuario);
			else if (operacion == ELIMINAR)
				eliminar(lo_con, tabla, dto, usuario);
			else
				cambiarEstado(lo_con, tabla, dto, usuario);
			lo_con.commit();
		} catch (SQLException le_e) {
			// Rolls back and rethrows with the SQLState prefix; the finally block closes the
			// connection on every path.
			deshacer(lo_con);
			throw error(le_e);
		} finally {
			cerrar(lo_con);
		}
	}
}
