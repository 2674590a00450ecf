<%@ include file="Cabecera.jspf" %>
<h2>Buscar cuenta del PUC</h2>
<form action="BuscarCuentaServlet" method="post">
<input type="hidden" name="fldDestino" value="<c:out value='${campoDestino}'/>">
<input type="text" name="fldPalabraClave" value="<c:out value='${param.fldPalabraClave}'/>">
<button>Buscar</button>
</form>
<table border="1">
<tr><th>Cuenta</th><th>Descripción</th><th>Tipo de moneda</th></tr>
<c:forEach var="row" items="${pucs}">
<tr><td><a href="#" onclick="window.opener.document.getElementsByName('${campoDestino}')[0].value = '${row.numeroCuenta}'; window.close(); return false;">${row.numeroCuenta}</a></td><td>${row.descripcion}</td><td>${row.tipoMoneda}</td></tr>
</c:forEach>
</table>
</body>
</html>
