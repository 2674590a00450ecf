<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="es_CO"/>
<h2>Montos máximos</h2>
<form action="MontoMaximoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${search}">
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
</form>
<table border="1">
<tr><th>Código</th><th>Nombre</th><th>Divisa</th><th>Monto máximo</th><th>Monto máximo de alerta</th><th>Estado</th><th></th></tr>
<c:forEach var="row" items="${montosMaximos}">
<tr><td>${row.codigo}</td><td>${row.nombre}</td><td>${row.divisa}</td><td><fmt:formatNumber value="${row.montoMaximo}" minFractionDigits="2" maxFractionDigits="2"/></td><td><fmt:formatNumber value="${row.montoMaximoAlerta}" minFractionDigits="2" maxFractionDigits="2"/></td><td>${row.estado}</td>
<td><form action="MontoMaximoServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="changeState">Cambiar estado</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
