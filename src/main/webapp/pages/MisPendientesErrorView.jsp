<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Mis pendientes: la nota no puede seguir</h2>
<form action="MisPendientesServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="formExist">Volver a la nota</button>
<button name="fldAction" value="list">Volver a la lista</button>
</form>
</body>
</html>
