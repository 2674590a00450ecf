<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Carga de los usuarios</h2>
<p>Estado: ${param.fldCodigoEstado} | Sucursal origen: ${param.fldCodigoSucursal} | Rol: ${param.fldCodigoRol}</p>
<table border="1">
<tr><th>Asignada a</th><th>Instancia</th><th>Radicación</th><th>Sucursal origen</th><th>Estado</th><th>Creada</th></tr>
<c:forEach var="row" items="${sessionScope.cargasUsuarios}">
<tr><td>${row.codigoUsuarioActual} ${row.nombreUsuarioActual}</td><td>${row.codigo}</td><td>${row.numeroRadicacion}</td><td>${row.codigoSucursalOrigen}</td><td>${row.estado}</td><td>${row.fechaHoraCreacion}</td></tr>
</c:forEach>
</table>
<form action="CargaUsuarioServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigoEstado" value="${param.fldCodigoEstado}">
<input type="hidden" name="fldCodigoSucursal" value="${param.fldCodigoSucursal}">
<input type="hidden" name="fldCodigoRol" value="${param.fldCodigoRol}">
<button name="fldAction" value="search">Actualizar</button>
</form>
<p><a href="CargaUsuarioServlet">Nueva consulta</a></p>
</body>
</html>
