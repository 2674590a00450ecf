<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="CerradasServlet"/>
<h2>Notas cerradas: archivo Excel</h2>
<%@ include file="ReporteExcel.jspf" %>
</body>
</html>
