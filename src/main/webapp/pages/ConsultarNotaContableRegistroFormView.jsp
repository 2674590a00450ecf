<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ConsultarNotaContableServlet"/>
<h2>Nota contable</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
