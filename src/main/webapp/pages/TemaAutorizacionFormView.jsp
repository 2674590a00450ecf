<%@ include file="Cabecera.jspf" %>
<h2>Tema de autorización</h2>
<form action="TemaAutorizacionServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${temaAutorizacion.codigo}">
Nombre: <input type="text" name="fldNombre" value="${temaAutorizacion.nombre}"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${temaAutorizacion.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${temaAutorizacion.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
