<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="es_CO"/>
<h2>Mis pendientes: nota</h2>
<c:set var="detalleNota" value="${sessionScope.notaContable}"/>
<c:set var="detalleTemas" value="${sessionScope.temasConcepto}"/>
<c:set var="detalleTotales" value="${sessionScope.totalesNota}"/>
<c:set var="detalleServlet" value="MisPendientesServlet"/>
<c:set var="detalleAccion" value="Editar tema"/>
<%@ include file="NotaContableDetalle.jspf" %>
<c:set var="ts" value="${sessionScope.notaContableTemaSeleccionado}"/>
<c:if test="${not empty indiceTema and ts.codigoTema != 0}">
<c:set var="e1" value="${sessionScope.cliente1Encontrado.numeroIdentificacion == ts.numeroIdentificacion1 ? sessionScope.cliente1Encontrado : (sessionScope.tercero1Encontrado.numeroIdentificacion == ts.numeroIdentificacion1 ? sessionScope.tercero1Encontrado : null)}"/>
<c:set var="e2" value="${sessionScope.cliente2Encontrado.numeroIdentificacion == ts.numeroIdentificacion2 ? sessionScope.cliente2Encontrado : (sessionScope.tercero2Encontrado.numeroIdentificacion == ts.numeroIdentificacion2 ? sessionScope.tercero2Encontrado : null)}"/>
<h3>Editar tema ${ts.codigoTema} ${ts.nombreTema}</h3>
<form action="MisPendientesServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldIndiceTema" value="${indiceTema}">
<input type="hidden" name="fldCodigoTema" value="${ts.codigoTema}">
<input type="hidden" name="fldCodigo" value="${detalleNota.codigo}">
<input type="hidden" name="fldCodigoConcepto" value="${detalleNota.codigoConcepto}">
<input type="hidden" name="fldCodigoSucursalOrigen" value="${detalleNota.codigoSucursalOrigen}">
<input type="hidden" name="fldCodigoTipoEvento" value="${detalleNota.codigoTipoEvento}">
<input type="hidden" name="fldCodigoInstancia" value="${sessionScope.instancia.codigo}">
<input type="hidden" name="fldCodigoUsuarioActual" value="${sessionScope.fldCodigoUsuarioNC}">
Fecha contable (dd-mm-aaaa): <input type="text" name="fldFechaContable" value="<fmt:formatDate value="${ts.fechaContable}" pattern="dd-MM-yyyy"/>"><br>
Partida: <input type="text" name="fldPartidaContable" value="${ts.partidaContable}">
<select name="fldNaturalezaPartidaContable"><option value=""></option><option value="D" ${ts.naturalezaPartidaContable == 'D' ? 'selected' : ''}>Débito</option><option value="C" ${ts.naturalezaPartidaContable == 'C' ? 'selected' : ''}>Crédito</option></select>
Sucursal destino: <select name="fldCodigoSucursalDestinoPartida"><option value=""></option><c:forEach var="su" items="${sessionScope.sucursales}"><option value="${su.codigo}" ${su.codigo == ts.codigoSucursalDestinoPartida ? 'selected' : ''}>${su.codigo} ${su.nombre}</option></c:forEach></select><br>
Contrapartida: <input type="text" name="fldContrapartidaContable" value="${ts.contrapartidaContable}">
<select name="fldNaturalezaContrapartidaContable"><option value=""></option><option value="D" ${ts.naturalezaContrapartidaContable == 'D' ? 'selected' : ''}>Débito</option><option value="C" ${ts.naturalezaContrapartidaContable == 'C' ? 'selected' : ''}>Crédito</option></select>
Sucursal destino: <select name="fldCodigoSucursalDestinoContraPartida"><option value=""></option><c:forEach var="su" items="${sessionScope.sucursales}"><option value="${su.codigo}" ${su.codigo == ts.codigoSucursalDestinoContraPartida ? 'selected' : ''}>${su.codigo} ${su.nombre}</option></c:forEach></select><br>
Divisa: <select name="fldCodigoDivisa"><option value=""></option><c:forEach var="dv" items="${sessionScope.divisas}"><option value="${dv.codigo}" ${dv.codigo == ts.codigoDivisa ? 'selected' : ''}>${dv.codigo} ${dv.nombre}</option></c:forEach></select>
Monto: <input type="text" name="fldMonto" value="${ts.monto}"><br>
Referencia 1: <input type="text" name="fldReferencia1" value="<c:out value="${ts.referencia1}"/>"> Referencia 2: <input type="text" name="fldReferencia2" value="<c:out value="${ts.referencia2}"/>"><br>
Tercero 1: <select name="fldCodigoTipoIdentificacion1"><option value=""></option><c:forEach var="ti" items="${sessionScope.tiposIdentificacion}"><option value="${ti.codigo}" ${ti.codigo == ts.tipoIdentificacion1 ? 'selected' : ''}>${ti.nombre}</option></c:forEach></select>
<input type="text" name="fldNumeroIdentificacion1" value="${ts.numeroIdentificacion1}">-<input type="text" name="fldDigitoVerificacion1" size="1" value="${empty ts.digitoVerificacion1 ? e1.digitoVerificacion : ts.digitoVerificacion1}">
<button name="fldAction" value="searchClienteTercero1">Buscar</button>
Nombre: <input type="text" name="fldNombreCompleto1" value="<c:out value="${empty ts.nombreCompleto1 ? e1.nombreCompleto : ts.nombreCompleto1}"/>">
Contrato: <input type="text" name="fldNumeroContrato1" list="contratos1" value="${ts.contrato1}"><datalist id="contratos1"><c:forEach var="k" items="${sessionScope.contratosTercero1}"><option value="${k.numeroContrato}"></option></c:forEach></datalist><br>
Tercero 2: <select name="fldCodigoTipoIdentificacion2"><option value=""></option><c:forEach var="ti" items="${sessionScope.tiposIdentificacion}"><option value="${ti.codigo}" ${ti.codigo == ts.tipoIdentificacion2 ? 'selected' : ''}>${ti.nombre}</option></c:forEach></select>
<input type="text" name="fldNumeroIdentificacion2" value="${ts.numeroIdentificacion2}">-<input type="text" name="fldDigitoVerificacion2" size="1" value="${empty ts.digitoVerificacion2 ? e2.digitoVerificacion : ts.digitoVerificacion2}">
<button name="fldAction" value="searchClienteTercero2">Buscar</button>
Nombre: <input type="text" name="fldNombreCompleto2" value="<c:out value="${empty ts.nombreCompleto2 ? e2.nombreCompleto : ts.nombreCompleto2}"/>">
Contrato: <input type="text" name="fldNumeroContrato2" list="contratos2" value="${ts.contrato2}"><datalist id="contratos2"><c:forEach var="k" items="${sessionScope.contratosTercero2}"><option value="${k.numeroContrato}"></option></c:forEach></datalist><br>
Descripción: <input type="text" name="fldDescripcion" size="80" value="<c:out value="${ts.descripcion}"/>"><br>
<table border="1"><tr><th>Impuesto</th><th>Base</th><th>Calculado</th><th>Exonera</th></tr>
<c:forEach var="im" items="${ts.impuestoTema}"><tr><td>${im.codigoImpuesto} ${im.nombreImpuesto}</td><td><fmt:formatNumber value="${im.base}" pattern="#,##0.00"/></td><td><fmt:formatNumber value="${im.calculado}" pattern="#,##0.00"/></td>
<td><select name="fldImpuestoExonerar${im.codigoImpuesto}"><option value="N">No</option><option value="S" ${im.exonera == 'S' ? 'selected' : ''}>Sí</option></select></td></tr></c:forEach>
</table>
<button name="fldAction" value="viewImpuestos">Calcular impuestos</button>
<button name="fldAction" value="changeImporte">Quitar el cálculo de impuestos</button><br>
Anexos:<br>
<c:forEach var="an" items="${ts.anexoTema}" varStatus="as"><c:out value="${an.nombre}"/> (<c:out value="${an.archivo}"/>)
<button name="fldAction" value="deleteAnexo" formaction="MisPendientesServlet?fldIndiceAnexo=${as.index}">Quitar</button><br></c:forEach>
Nombre del anexo: <input type="text" name="fldAnexoNombre"> Archivo: <input type="file" name="fldAnexoArchivo">
<button name="fldAction" value="addAnexo">Agregar anexo</button><br>
<button name="fldAction" value="addTema">Guardar tema</button>
<button name="fldAction" value="backViewTema">Cancelar</button>
</form>
</c:if>
<c:set var="observacionesServlet" value="MisPendientesServlet"/>
<%@ include file="ObservacionesInstancia.jspf" %>
<h3>Decisión</h3>
<form action="MisPendientesServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="aprobar">Aprobar</button>
Causal: <select name="fldCodigoCausalDevolucion"><c:forEach var="k" items="${sessionScope.causalesDevolucion}"><option value="${k.codigo}">${k.nombre}</option></c:forEach></select>
<button name="fldAction" value="rechazar">Rechazar</button>
<button name="fldAction" value="viewDetail">Historia</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
