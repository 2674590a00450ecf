<%@ include file="Cabecera.jspf" %>
<h2>Centros destino autorizados de las cuentas</h2>
<form action="CentroDestinoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${sessionScope.search}">
<button name="fldAction" value="search">Buscar cuentas</button>
</form>
<form action="CentroDestinoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<table border="1">
<tr><th></th><th>Cuenta</th><th>Descripción</th><th>Indicador</th><th>Tipo de centro</th><th>Centros autorizados</th></tr>
<c:forEach var="row" items="${sessionScope.centrosDestino}">
<tr><td><input type="checkbox" name="fldCuentaSeleccionada" value="${row.numeroCuenta}"></td><td>${row.numeroCuenta}</td><td>${row.descripcion}</td><td>${row.indicadorCentroDestino}</td><td>${row.tipoCentroDestinoAutorizado}</td><td>${row.centrosDestinoAutorizados}</td></tr>
</c:forEach>
</table>
<button name="fldAction" value="formExist">Editar las seleccionadas</button>
</form>
</body>
</html>
