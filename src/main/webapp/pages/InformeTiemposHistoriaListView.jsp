<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="InformeTiemposServlet"/>
<h2>Informe de tiempos: historia de la nota</h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
