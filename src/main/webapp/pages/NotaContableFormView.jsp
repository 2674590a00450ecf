<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Registro de nota contable</h2>
<c:set var="t" value="${sessionScope.notaContableTemaSeleccionado}"/>
<c:set var="editando" value="${not empty t and t.codigoTema != 0}"/>
<c:set var="codigoConcepto" value="${empty requestScope.notaContable ? param.fldCodigoConcepto : requestScope.notaContable.codigoConcepto}"/>
<c:set var="codigoTipoEvento" value="${empty requestScope.notaContable ? param.fldCodigoTipoEvento : requestScope.notaContable.codigoTipoEvento}"/>
<form action="RegistroNotaContableServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigoSucursalOrigen" value="${sessionScope.usuarioActual.codigoAreaModificado}">
Sucursal origen: ${sessionScope.usuarioActual.codigoAreaModificado}<br>
Concepto: <select name="fldCodigoConcepto"><c:forEach var="row" items="${conceptos}"><option value="${row.codigo}" ${row.codigo == codigoConcepto ? 'selected' : ''}>${row.nombre}</option></c:forEach></select>
<c:if test="${not editando}"><button name="fldAction" value="changeConcepto">Ver temas</button></c:if><br>
Tipo de evento: <select name="fldCodigoTipoEvento"><c:forEach var="row" items="${tiposEvento}"><option value="${row.codigo}" ${row.codigo == codigoTipoEvento ? 'selected' : ''}>${row.nombre}</option></c:forEach></select>
<h3>Temas de ${sessionScope.conceptoSeleccionado.nombre}</h3>
<table border="1">
<tr><th></th><th>Tema</th><th>Obligatorio</th><th>Fecha contable</th><th>Partida</th><th>Contrapartida</th><th>Divisa</th><th>Importe</th><th>Anexos</th></tr>
<c:forEach var="row" items="${sessionScope.temasConcepto}" varStatus="st">
<tr><td><c:if test="${not editando}"><input type="radio" name="fldIndiceTema" value="${st.index}"></c:if></td>
<td>${row.codigoTema} ${row.nombreTema}</td><td>${row.obligatorio ? 'Sí' : 'No'}</td><td>${row.fechaContable}</td><td>${row.partidaContable}</td>
<td>${row.contrapartidaContable}</td><td>${row.codigoDivisa}</td><td>${row.monto}</td><td>${row.anexoTema.size()}</td></tr>
</c:forEach>
</table>
Totales:<c:forEach var="row" items="${sessionScope.totalesNota}"> ${row.codigoDivisa} ${row.total};</c:forEach><br>
<c:choose>
<c:when test="${editando}">
<h3>Tema ${t.codigoTema} ${t.nombreTema}</h3>
<input type="hidden" name="fldIndiceTema" value="${indiceTema}">
<c:set var="nombreContrapartida" value="fldContraPartidaContable"/>
<%@ include file="NotaContableTemaCampos.jspf" %>
<a href="RiesgoOperacionalServlet?fldIndiceTema=${indiceTema}" target="_blank">Riesgo operacional</a>
${t.riesgoOperacional.codigoClaseRiesgo == '' ? '(sin registrar)' : '(registrado)'}<br>
<button name="fldAction" value="addTema">Agregar tema</button>
<button name="fldAction" value="cancelEditTema">Cancelar</button>
<button name="fldAction" value="backViewTema">Volver a los temas</button>
</c:when>
<c:otherwise>
<c:if test="${not empty sessionScope.temasConcepto}"><button name="fldAction" value="formExistTema">Editar tema marcado</button></c:if>
<button name="fldAction" value="add">Grabar nota</button>
<a href="RegistroNotaContableServlet">Nueva nota</a>
</c:otherwise>
</c:choose>
</form>
</body>
</html>
