<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="CerradasServlet"/>
<h2>Notas cerradas</h2>
<%@ include file="ReporteNotas.jspf" %>
</body>
</html>
