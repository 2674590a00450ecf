<%@ include file="Cabecera.jspf" %>
<h2>Rol</h2>
<form action="RolServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${rol.codigo}">
Nombre: <input type="text" name="fldNombre" value="${rol.nombre}"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${rol.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${rol.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
