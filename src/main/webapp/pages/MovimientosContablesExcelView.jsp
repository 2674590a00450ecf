<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="MovimientosContablesServlet"/>
<h2>Movimientos contables: archivo Excel</h2>
<%@ include file="ReporteExcel.jspf" %>
</body>
</html>
