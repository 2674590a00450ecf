<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="InformeTiemposServlet"/>
<h2>Informe de tiempos: archivo Excel</h2>
<%@ include file="ReporteExcel.jspf" %>
</body>
</html>
