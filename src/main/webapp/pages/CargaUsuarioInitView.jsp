<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Carga de los usuarios</h2>
<form action="CargaUsuarioServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
Estado: <select name="fldCodigoEstado"><option value="">Todos</option><option value="1">1 Devuelta al autor</option><option value="2">2 Aprobador de la sucursal</option>
<option value="3">3 Ente autorizador o padrino</option><option value="4">4 Precierre</option><option value="5">5 Cerrada</option><option value="6">6 Anulada</option></select><br>
Sucursal origen: <select name="fldCodigoSucursal"><option value="">Todas</option><c:forEach var="su" items="${sessionScope.sucursales}"><option value="${su.codigo}">${su.codigo} ${su.nombre}</option></c:forEach></select><br>
Rol: <select name="fldCodigoRol"><option value="0">Todos</option><c:forEach var="r" items="${sessionScope.roles}"><option value="${r.codigo}">${r.nombre}</option></c:forEach></select><br>
<button name="fldAction" value="search">Consultar</button>
</form>
</body>
</html>
