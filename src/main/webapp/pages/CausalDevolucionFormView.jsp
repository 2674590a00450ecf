<%@ include file="Cabecera.jspf" %>
<h2>Causal de devolución</h2>
<form action="CausalDevolucionServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${causalDevolucion.codigo}">
Nombre: <input type="text" name="fldNombre" value="${causalDevolucion.nombre}"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${causalDevolucion.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${causalDevolucion.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
