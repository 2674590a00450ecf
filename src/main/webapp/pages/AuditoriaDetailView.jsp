<%@ include file="Cabecera.jspf" %>
<h2>Registro de auditoría ${auditoria.codigo}</h2>
<p>Fecha y hora: ${auditoria.fechaHora}<br>
Usuario: ${auditoria.nombreUsuario}<br>
Tabla: ${auditoria.tabla}<br>
Operación: ${auditoria.operacion}</p>
<table border="1">
<tr><th>Campo</th><th>Valor anterior</th><th>Valor nuevo</th></tr>
<c:forEach var="row" items="${detalleAuditoria}">
<tr><td>${row.campo}</td><td>${row.valorAnterior}</td><td>${row.valorNuevo}</td></tr>
</c:forEach>
</table>
<form action="AuditoriaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
