<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Notas sin asignar: historia de la instancia ${param.fldCodigo}</h2>
<c:set var="historiaServlet" value="ConsultarNoAsignadasServlet"/>
<%@ include file="HistoriaActividades.jspf" %>
</body>
</html>
