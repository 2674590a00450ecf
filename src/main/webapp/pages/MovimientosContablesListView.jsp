<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="MovimientosContablesServlet"/>
<h2>Movimientos contables</h2>
<form action="MovimientosContablesServlet" method="post"><input type="hidden" name="fldPage" value="${fldPage}"><button name="fldAction" value="init">Nueva búsqueda</button></form>
<%@ include file="ReporteNotas.jspf" %>
</body>
</html>
