<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="PrecierreServlet"/>
<h2>Notas en precierre: nota</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
