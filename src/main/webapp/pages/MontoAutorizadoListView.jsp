<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="es_CO"/>
<h2>Montos autorizados</h2>
<form action="MontoAutorizadoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${search}">
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
</form>
<table border="1">
<tr><th>Código</th><th>Ente autorizador</th><th>Tema de autorización</th><th>Tipo de evento</th><th>Monto</th><th>Estado</th><th></th></tr>
<c:forEach var="row" items="${montosAutorizados}">
<tr><td>${row.codigo}</td><td>${row.nombreEnteAutorizador}</td><td>${row.nombreTemaAutorizacion}</td><td>${row.nombreTipoAutorizacion}</td><td><fmt:formatNumber value="${row.monto}" pattern="#,##0.00"/></td><td>${row.estado}</td>
<td><form action="MontoAutorizadoServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="changeState">Cambiar estado</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
