<%@ include file="Cabecera.jspf" %>
<h2>Tipo de evento</h2>
<form action="TipoEventoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${tipoEvento.codigo}">
Nombre: <input type="text" name="fldNombre" value="${tipoEvento.nombre}"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${tipoEvento.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${tipoEvento.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
