<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Consultar nota contable</h2>
<form action="ConsultarNotaContableServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCriterioBusqueda" value="1">
Número de radicación: <input type="text" name="fldNumeroRadicacion">
<button name="fldAction" value="list">Consultar</button>
</form>
</body>
</html>
