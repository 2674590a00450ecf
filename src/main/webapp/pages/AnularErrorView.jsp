<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Anular notas: error</h2>
<form action="AnularServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="list">Volver a la lista</button>
</form>
</body>
</html>
