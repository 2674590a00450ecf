<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="InformeTiemposServlet"/>
<h2>Informe de tiempos: nota</h2>
<%@ include file="NotaContableConsulta.jspf" %>
</body>
</html>
