<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="CerradasServlet"/>
<h2>Notas cerradas: historia de la nota</h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
