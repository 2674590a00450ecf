<%@ include file="Cabecera.jspf" %>
<h2>Menú</h2>
<h3>Notas contables</h3>
<ul>
<li><a href="RegistroNotaContableServlet">Registrar nota contable</a></li>
<li><a href="ContabilidadLibreServlet">Contabilidad libre</a></li>
<li><a href="MisPendientesServlet?fldAction=list">Mis pendientes</a></li>
<li><a href="ConsultarNoAsignadasServlet?fldAction=list">Notas sin asignar</a></li>
<li><a href="AnularServlet?fldAction=list">Anular notas</a></li>
<li><a href="ConsultarNotaContableServlet?fldAction=init">Consultar nota contable</a></li>
<li><a href="CargaUsuarioServlet">Carga de los usuarios</a></li>
</ul>
<h3>Reportes e interfaz</h3>
<ul>
<li><a href="PrecierreServlet?fldAction=init">Notas en precierre</a></li>
<li><a href="CerradasServlet?fldAction=init">Notas cerradas</a></li>
<li><a href="InformeTiemposServlet?fldAction=init">Informe de tiempos</a></li>
<li><a href="MovimientosContablesServlet?fldAction=init">Movimientos contables</a></li>
<li><a href="ReporteGeneralServlet?fldAction=init">Reporte general</a></li>
<li><form action="GenerarInterfazServlet" method="post"><button>Generar el archivo de interfaz contable</button></form></li>
</ul>
<h3>Parámetros</h3>
<ul>
<li><a href="RolServlet?fldAction=list">Roles</a></li>
<li><a href="UsuarioServlet?fldAction=list">Usuarios del módulo</a></li>
<li><a href="PadrinoServlet?fldAction=list">Padrinos</a></li>
<li><a href="EnteAutorizadorServlet?fldAction=list">Entes autorizadores</a></li>
<li><a href="MontoAutorizadoServlet?fldAction=list">Montos autorizados</a></li>
<li><a href="MontoAutorizadoGeneralServlet?fldAction=list">Montos autorizados generales</a></li>
<li><a href="TipoEventoServlet?fldAction=list">Tipos de evento</a></li>
<li><a href="CausalDevolucionServlet?fldAction=list">Causales de devolución</a></li>
<li><a href="TemaAutorizacionServlet?fldAction=list">Temas de autorización</a></li>
<li><a href="UnidadAnalisisServlet?fldAction=list">Unidades de análisis</a></li>
<li><a href="ImpuestoServlet?fldAction=list">Impuestos</a></li>
<li><a href="MontoMaximoServlet?fldAction=list">Montos máximos</a></li>
<li><a href="CentroEspecialServlet?fldAction=list">Centros especiales</a></li>
<li><a href="CuentaCODServlet?fldAction=list">Cuentas COD</a></li>
<li><a href="FechaHabilitadaServlet?fldAction=list">Fechas habilitadas</a></li>
<li><a href="AuditoriaServlet">Auditoría</a></li>
<li><a href="ConceptoServlet">Conceptos</a></li>
<li><a href="TemaServlet?fldAction=init">Temas de los conceptos</a></li>
<li><a href="CentroDestinoServlet">Centros destino de las cuentas</a></li>
<li><a href="CentroOperanteServlet">Centros operantes de las cuentas</a></li>
<li><a href="CentroPYGServlet">Centros PYG de las cuentas</a></li>
<li><a href="EnviarMailServlet">Enviar correo de prueba</a></li>
</ul>
</body>
</html>
