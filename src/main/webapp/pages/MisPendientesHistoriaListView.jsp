<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Mis pendientes: historia de la instancia ${param.fldCodigo}</h2>
<c:set var="historiaServlet" value="MisPendientesServlet"/>
<%@ include file="HistoriaActividades.jspf" %>
</body>
</html>
