<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="PrecierreServlet"/>
<h2>Notas en precierre: archivo Excel</h2>
<%@ include file="ReporteExcel.jspf" %>
</body>
</html>
