<%@ include file="Cabecera.jspf" %>
<h2>Auditoría</h2>
<form action="AuditoriaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${param.fldPalabraClave}">
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="">Todos</button>
</form>
<table border="1">
<tr><th>Código</th><th>Fecha y hora</th><th>Usuario</th><th>Tabla</th><th>Operación</th><th></th></tr>
<c:forEach var="row" items="${sessionScope.auditorias}">
<tr><td>${row.codigo}</td><td>${row.fechaHora}</td><td>${row.nombreUsuario}</td><td>${row.tabla}</td><td>${row.operacion}</td>
<td><form action="AuditoriaServlet" method="post"><input type="hidden" name="fldCodigoAuditoria" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="detail">Detalle</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
