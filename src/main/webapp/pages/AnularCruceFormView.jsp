<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Anular notas: cruce de partidas pendientes</h2>
<c:set var="detalleNota" value="${sessionScope.notaContable}"/>
<%@ include file="NotaContableDetalle.jspf" %>
<%@ include file="CrucePartidas.jspf" %>
<form action="AnularServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="anular">Anular</button>
<button name="fldAction" value="viewDetail">Historia</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
