<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ReporteGeneralServlet"/>
<h2>Reporte general: historia de la nota</h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
