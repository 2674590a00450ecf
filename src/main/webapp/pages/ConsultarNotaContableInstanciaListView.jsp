<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ConsultarNotaContableServlet"/>
<h2>Historia de la nota <c:out value="${param.fldNumeroRadicacion}"/></h2>
<%@ include file="ReporteHistoria.jspf" %>
</body>
</html>
