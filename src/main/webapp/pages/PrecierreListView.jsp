<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="PrecierreServlet"/>
<h2>Notas en precierre</h2>
<%@ include file="ReporteNotas.jspf" %>
</body>
</html>
