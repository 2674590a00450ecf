<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Mis pendientes: cruce de partidas pendientes</h2>
<c:set var="detalleNota" value="${sessionScope.notaContable}"/>
<c:set var="detalleTotales" value="${sessionScope.totalesNotaContableCruce}"/>
<%@ include file="NotaContableDetalle.jspf" %>
<%@ include file="CrucePartidas.jspf" %>
<form action="MisPendientesServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="aprobar">Aprobar</button>
Causal: <select name="fldCodigoCausalDevolucion"><c:forEach var="k" items="${sessionScope.causalesDevolucion}"><option value="${k.codigo}">${k.nombre}</option></c:forEach></select>
<button name="fldAction" value="rechazar">Rechazar</button>
<button name="fldAction" value="viewDetail">Historia</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
