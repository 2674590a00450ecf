<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="CerradasServlet"/>
<h2>Notas cerradas: nota</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
