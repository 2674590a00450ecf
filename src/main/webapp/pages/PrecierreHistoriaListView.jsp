<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="PrecierreServlet"/>
<h2>Notas en precierre: historia de la nota</h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
