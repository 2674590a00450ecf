<%@ include file="Cabecera.jspf" %>
<h2>Centros PYG autorizados de las cuentas</h2>
<form action="CentroPYGServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="<c:out value='${param.fldPalabraClave}'/>">
<button name="fldAction" value="search">Buscar cuentas</button>
</form>
<form action="CentroPYGServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<table border="1">
<tr><th></th><th>Cuenta</th><th>Descripción</th><th>Indicador</th><th>Tipo de centro</th><th>Centros autorizados</th></tr>
<c:forEach var="row" items="${sessionScope.centrosPYG}">
<tr><td><input type="checkbox" name="fldCuentaSeleccionada" value="${row.numeroCuenta}"></td><td>${row.numeroCuenta}</td><td>${row.descripcion}</td><td>${row.indicadorCentroOrigen}</td><td>${row.tipoCentroOrigenAutorizado}</td><td>${row.centrosOrigenAutorizados}</td></tr>
</c:forEach>
</table>
<button name="fldAction" value="formExist">Editar las seleccionadas</button>
</form>
</body>
</html>
