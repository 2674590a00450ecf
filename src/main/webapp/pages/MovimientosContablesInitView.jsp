<%@ include file="Cabecera.jspf" %>
<h2>Movimientos contables</h2>
<form action="MovimientosContablesServlet" method="post">
<%@ include file="ReporteFiltros.jspf" %>
<button name="fldAction" value="search">Buscar</button>
</form>
</body>
</html>
