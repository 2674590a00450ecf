<%@ include file="Cabecera.jspf" %>
<h2>Centro especial</h2>
<form action="CentroEspecialServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${centroEspecial.codigo}">
Sucursal: <select name="fldCodigoSucursal"><c:forEach var="s" items="${sucursales}"><option value="${s.codigo}" ${s.codigo == centroEspecial.codigoSucursal ? 'selected' : ''}>${s.codigo} ${s.nombre}</option></c:forEach></select><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${centroEspecial.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${centroEspecial.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
