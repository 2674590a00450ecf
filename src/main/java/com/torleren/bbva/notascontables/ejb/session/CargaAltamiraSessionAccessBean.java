/*
 * Runs queries over the loaded reference tables and maps each row onto a DTO through AccesoDatos,
 * which also supplies and releases connections. Code-and-name lists share one query shape through
 * getParametros; lookups take a DTO only as a carrier of its key fields and return the matching
 * row. The only write, updatePUCs, groups every account update in one transaction that rolls back
 * as a whole. getSucursalesPorConcepto turns a concept's three authorization flags into the list
 * of branches it allows.
 */
package com.torleren.bbva.notascontables.ejb.session;

import com.torleren.bbva.notascontables.carga.dto.Cliente;
import com.torleren.bbva.notascontables.carga.dto.Contrato;
import com.torleren.bbva.notascontables.carga.dto.PUC;
import com.torleren.bbva.notascontables.carga.dto.Parametro;
import com.torleren.bbva.notascontables.carga.dto.Sucursal;
import com.torleren.bbva.notascontables.carga.dto.Tercero;
import com.torleren.bbva.notascontables.carga.dto.UsuarioAltamira;
import com.torleren.bbva.notascontables.dto.Concepto;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Lectura de los datos de Altamira (sistema central del banco) que la carga
 * deja en las tablas del modulo.
 */
public class CargaAltamiraSessionAccessBean {

	/**
	 * The table name goes into the SQL text rather than as a bound value; each caller below passes
	 * a fixed name. Rows map onto Parametro, so every such table needs CODIGO and NOMBRE columns.
	 */
	private Collection getParametros(String tabla) throws SQLException {
		return AccesoDatos.consultar("SELECT CODIGO, NOMBRE FROM " + tabla
				+ " ORDER BY CODIGO", null, Parametro.class);
	}

	public Collection getClasesRiesgo() throws RemoteException,
			NamingException, CreateException, SQLException {
		return this.getParametros("CLASE_RIESGO");
	}

	public Collection getDivisas() throws RemoteException, NamingException,
			CreateException, SQLException {
		return this.getParametros("DIVISA");
	}

	public Collection getPerdidasOperacionales() throws RemoteException,
			NamingException, CreateException, SQLException {
		return this.getParametros("PERDIDA_OPERACIONAL");
	}

	public Collection getPerfiles() throws RemoteException, NamingException,
			CreateException, SQLException {
		return this.getParametros("PERFIL");
	}

	public Collection getProductos() throws RemoteException, NamingException,
			CreateException, SQLException {
		return this.getParametros("PRODUCTO");
	}

	public Collection getRiesgosOperacionalesLineasOperativas()
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return this.getParametros("LINEA_OPERATIVA");
	}

	public Collection getRiesgosOperacionalesProcesos() throws RemoteException,
			NamingException, CreateException, SQLException {
		return this.getParametros("PROCESO");
	}

	public Collection getRiesgosOperacionalesProducto() throws RemoteException,
			NamingException, CreateException, SQLException {
		return this.getParametros("PRODUCTO_RIESGO");
	}

	public Collection getTiposIdentificacion() throws RemoteException,
			NamingException, CreateException, SQLException {
		return this.getParametros("TIPO_IDENTIFICACION");
	}

	/**
	 * Fechas (java.sql.Date) de los festivos.
	 */
	public Collection getFestivosFecha() throws RemoteException,
			NamingException, CreateException, SQLException {
		// Rows are kept as bare java.sql.Date values, so the loop reads them straight from the
		// result set instead of mapping a DTO.
		ArrayList lo_fechas = new ArrayList();
		Connection lo_con = AccesoDatos.getConexion();
		try {
			ResultSet lo_rs = lo_con.createStatement().executeQuery(
					"SELECT FECHA FROM FESTIVO ORDER BY FECHA");
			while (lo_rs.next())
				lo_fechas.add(lo_rs.getDate(1));
			// Closing the statement also releases its result set; the finally below closes the
			// connection even when the query throws.
			lo_rs.getStatement().close();
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
		return lo_fechas;
	}

	public Cliente getClientePorTipoYNumeroIdentificacion(Cliente cliente)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Only the two identification fields of the carrier are bound; its other fields play no
		// part.
		return (Cliente) AccesoDatos.consultarUno(
				"SELECT * FROM CLIENTE WHERE TIPO_IDENTIFICACION = ? AND NUMERO_IDENTIFICACION = ?",
				new Object[] { cliente.getTipoIdentificacion(),
						cliente.getNumeroIdentificacion() }, Cliente.class);
	}

	public Tercero getTerceroPorTipoYNumeroIdentificacion(Tercero tercero)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		return (Tercero) AccesoDatos.consultarUno(
				"SELECT * FROM TERCERO WHERE TIPO_IDENTIFICACION = ? AND NUMERO_IDENTIFICACION = ?",
				new Object[] { tercero.getTipoIdentificacion(),
						tercero.getNumeroIdentificacion() }, Tercero.class);
	}

	public Collection getContratosPorCliente(Contrato contrato)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Only the client number of the carrier is used; the result holds every contract of that
		// client, ordered by contract number.
		return AccesoDatos.consultar(
				"SELECT * FROM CONTRATO WHERE NUMERO_CLIENTE = ? ORDER BY NUMERO_CONTRATO",
				new Object[] { contrato.getNumeroCliente() }, Contrato.class);
	}

	public PUC getPUC(PUC puc) throws RemoteException, NamingException,
			CreateException, SQLException {
		return (PUC) AccesoDatos.consultarUno(
				"SELECT * FROM PUC WHERE NUMERO_CUENTA = ?",
				new Object[] { puc.getNumeroCuenta() }, PUC.class);
	}

	public Collection searchPUC(String palabraClave) throws RemoteException,
			NamingException, CreateException, SQLException {
		// The same uppercased key, wrapped in %, goes to both placeholders, so 'ab' becomes '%AB%'
		// and matches an account number or a description containing it.
		return AccesoDatos.consultar(
				"SELECT * FROM PUC WHERE NUMERO_CUENTA LIKE ? OR UPPER(DESCRIPCION) LIKE ? ORDER BY NUMERO_CUENTA",
				new Object[] { "%" + palabraClave.toUpperCase() + "%",
						"%" + palabraClave.toUpperCase() + "%" }, PUC.class);
	}

	/**
	 * Guarda la configuracion de centros autorizados de las cuentas dadas.
	 */
	public void updatePUCs(Collection pucs) throws RemoteException,
			NamingException, CreateException, SQLException {
		Connection lo_con = null;
		try {
			lo_con = AccesoDatos.getConexion();
			// Autocommit is off so every UPDATE in the loop lands or fails together; an empty
			// collection simply commits nothing.
			lo_con.setAutoCommit(false);
			for (Iterator it = pucs.iterator(); it.hasNext();) {
				PUC lo_puc = (PUC) it.next();
				// The WHERE keys on the account number alone; all six origin and destination
				// settings are written as the object carries them.
				AccesoDatos.ejecutar(lo_con,
						"UPDATE PUC SET INDICADOR_CENTRO_ORIGEN = ?, TIPO_CENTRO_ORIGEN_AUTORIZADO = ?, CENTROS_ORIGEN_AUTORIZADOS = ?, "
								+ "INDICADOR_CENTRO_DESTINO = ?, TIPO_CENTRO_DESTINO_AUTORIZADO = ?, CENTROS_DESTINO_AUTORIZADOS = ? WHERE NUMERO_CUENTA = ?",
						new Object[] { lo_puc.getIndicadorCentroOrigen(),
								lo_puc.getTipoCentroOrigenAutorizado(),
								lo_puc.getCentrosOrigenAutorizados(),
								lo_puc.getIndicadorCentroDestino(),
								lo_puc.getTipoCentroDestinoAutorizado(),
								lo_puc.getCentrosDestinoAutorizados(),
								lo_puc.getNumeroCuenta() });
			}
			lo_con.commit();
		} catch (SQLException le_e) {
			// Any failing UPDATE undoes the whole batch before the error, passed through
			// AccesoDatos.error, is rethrown.
			AccesoDatos.deshacer(lo_con);
			throw AccesoDatos.error(le_e);
		} finally {
			AccesoDatos.cerrar(lo_con);
		}
	}

	public Sucursal getSucursal(Sucursal sucursal) throws RemoteException,
			NamingException, CreateException, SQLException {
		return (Sucursal) AccesoDatos.consultarUno(
				"SELECT * FROM SUCURSAL WHERE CODIGO = ?",
				new Object[] { sucursal.getCodigo() }, Sucursal.class);
	}

	public Collection getSucursales() throws RemoteException, NamingException,
			CreateException, SQLException {
		return AccesoDatos.consultar("SELECT * FROM SUCURSAL ORDER BY CODIGO",
				null, Sucursal.class);
	}

	/**
	 * Los centros que el concepto autoriza: sucursales, areas centrales y
	 * centros especiales activos, segun sus indicadores "S".
	 */
	public Collection getSucursalesPorConcepto(Concepto concepto)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Each placeholder compares one concept flag with 'S' and so switches on one group: type
		// 'S' branches, type 'A' central areas, or branches with an active special center. With
		// flags S, N, S the result is every type 'S' branch plus those with an active
		// CENTRO_ESPECIAL row; with all three 'N' it is empty.
		return AccesoDatos.consultar(
				"SELECT * FROM SUCURSAL S WHERE (S.TIPO = 'S' AND ? = 'S') OR (S.TIPO = 'A' AND ? = 'S') "
						+ "OR (? = 'S' AND EXISTS (SELECT 1 FROM CENTRO_ESPECIAL C WHERE C.CODIGO_SUCURSAL = S.CODIGO AND C.ESTADO = 'A')) ORDER BY S.CODIGO",
				new Object[] { concepto.getCentrosAutorizadosSucursales(),
						concepto.getCentrosAutorizadosAreasCentrales(),
						concepto.getCentrosAutorizadosCentroEspecial() },
				Sucursal.class);
	}

	public UsuarioAltamira getUsuarioAltamira(UsuarioAltamira usuarioAltamira)
			throws RemoteException, NamingException, CreateException,
			SQLException {
		// Keyed on the employee code only; other fields of the carrier are ignored.
		return (UsuarioAltamira) AccesoDatos.consultarUno(
				"SELECT * FROM USUARIO_ALTAMIRA WHERE CODIGO_EMPLEADO = ?",
				new Object[] { usuarioAltamira.getCodigoEmpleado() },
				UsuarioAltamira.class);
	}
}
