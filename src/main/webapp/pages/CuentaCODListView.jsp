<%@ include file="Cabecera.jspf" %>
<h2>Cuentas COD</h2>
<form action="CuentaCODServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${param.fldPalabraClave}">
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
</form>
<table border="1">
<tr><th>Código</th><th>Cuenta contable</th><th></th></tr>
<c:forEach var="row" items="${cuentasCOD}">
<tr><td>${row.codigo}</td><td>${row.cuentaContable}</td>
<td><form action="CuentaCODServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
