<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ConsultarNotaContableServlet"/>
<h2>Consultar nota contable: <c:out value="${param.fldNumeroRadicacion}"/></h2>
<form action="ConsultarNotaContableServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="init">Nueva consulta</button>
</form>
<c:if test="${empty instancias}"><p>Ninguna nota tiene ese número de radicación.</p></c:if>
<table border="1">
<tr><th>Radicación</th><th>Sucursal origen</th><th>Estado</th><th>Asignada a</th><th>Creada</th><th></th></tr>
<c:forEach var="row" items="${instancias}">
<tr><td>${row.numeroRadicacion}</td><td>${row.codigoSucursalOrigen}</td><td>${row.estado}</td><td>${row.nombreUsuarioActual}</td><td>${row.fechaHoraCreacion}</td>
<td><form action="ConsultarNotaContableServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}">
<%@ include file="ReporteBusqueda.jspf" %>
<button name="fldAction" value="formExist">Ver nota</button>
<button name="fldAction" value="viewDetail">Historia</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
