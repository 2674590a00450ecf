<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="MovimientosContablesServlet"/>
<h2>Movimientos contables: nota</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
