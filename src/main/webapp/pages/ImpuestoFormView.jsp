<%@ include file="Cabecera.jspf" %>
<h2>Impuesto</h2>
<form action="ImpuestoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${impuesto.codigo}">
Nombre: <input type="text" name="fldNombre" value="${impuesto.nombre}"><br>
Valor (%): <input type="number" step="any" name="fldValor" value="${impuesto.valor}"><br>
Partida contable: <input type="text" name="fldPartidaContable" value="${impuesto.partidaContable}"><br>
Contrapartida contable: <input type="text" name="fldContraPartidaContable" value="${impuesto.contraPartidaContable}"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${impuesto.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${impuesto.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
