<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ReporteGeneralServlet"/>
<h2>Reporte general: archivo Excel</h2>
<%@ include file="ReporteExcel.jspf" %>
</body>
</html>
