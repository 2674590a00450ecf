<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Anular notas: historia de la instancia ${param.fldCodigo}</h2>
<c:set var="historiaServlet" value="AnularServlet"/>
<%@ include file="HistoriaActividades.jspf" %>
</body>
</html>
