<%@ include file="Cabecera.jspf" %>
<h2>Usuarios del módulo</h2>
<form action="UsuarioServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${search}">
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
</form>
<table border="1">
<tr><th>Código</th><th>Empleado</th><th>Nombre</th><th>Rol</th><th>Sucursal</th><th>Perfil</th><th>Correo</th><th>Estado</th><th></th></tr>
<c:forEach var="row" items="${usuariosModulo}">
<tr><td>${row.codigo}</td><td>${row.codigoEmpleado}</td><td>${row.nombre}</td><td>${row.nombreRol}</td><td>${row.codigoAreaModificado} ${row.nombreAreaModificado}</td><td>${row.nombrePerfilModificado}</td><td>${row.eMailModificado}</td><td>${row.estado}</td>
<td><form action="UsuarioServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="changeState">Cambiar estado</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
