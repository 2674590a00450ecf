<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="InformeTiemposServlet"/>
<h2>Informe de tiempos</h2>
<%@ include file="ReporteNotas.jspf" %>
</body>
</html>
