<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Notas sin asignar</h2>
<form action="ConsultarNoAsignadasServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="list">Actualizar</button>
</form>
<table border="1">
<tr><th>Instancia</th><th>Radicación</th><th>Sucursal origen</th><th>Estado</th><th>Creada</th><th></th></tr>
<c:forEach var="row" items="${instancias}">
<tr><td>${row.codigo}</td><td>${row.numeroRadicacion}</td><td>${row.codigoSucursalOrigen}</td><td>${row.estado}</td><td>${row.fechaHoraCreacion}</td>
<td><form action="ConsultarNoAsignadasServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Abrir</button>
<button name="fldAction" value="viewDetail">Historia</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
