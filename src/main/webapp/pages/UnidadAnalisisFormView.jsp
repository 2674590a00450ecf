<%@ include file="Cabecera.jspf" %>
<h2>Unidad de análisis</h2>
<form action="UnidadAnalisisServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${unidadAnalisis.codigo}">
Sucursal: <select name="fldCodigoSucursal"><c:forEach var="s" items="${sucursales}"><option value="${s.codigo}" ${s.codigo == unidadAnalisis.codigoSucursal ? 'selected' : ''}>${s.codigo} ${s.nombre}</option></c:forEach></select><br>
Autoriza referencia de cruce: <select name="fldAutorizaReferenciaCruce"><option value="N">No</option><option value="S" ${unidadAnalisis.autorizaReferenciaCruce == 'S' ? 'selected' : ''}>Sí</option></select><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${unidadAnalisis.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${unidadAnalisis.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
