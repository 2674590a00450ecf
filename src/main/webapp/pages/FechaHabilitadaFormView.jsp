<%@ include file="Cabecera.jspf" %>
<h2>Fecha habilitada</h2>
<form action="FechaHabilitadaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${fechaHabilitada.codigo}">
Sucursal: <select name="fldCodigoSucursal"><c:forEach var="s" items="${sucursales}"><option value="${s.codigo}" ${s.codigo == fechaHabilitada.codigoSucursal ? 'selected' : ''}>${s.codigo} ${s.nombre}</option></c:forEach></select><br>
Días: <input type="number" min="0" name="fldDias" value="${fechaHabilitada.dias}"><br>
<button name="fldAction" value="${fechaHabilitada.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
