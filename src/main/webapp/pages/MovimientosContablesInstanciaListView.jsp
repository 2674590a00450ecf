<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="MovimientosContablesServlet"/>
<h2>Movimientos contables: historia de la nota</h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
