<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ReporteGeneralServlet"/>
<h2>Reporte general: nota</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
