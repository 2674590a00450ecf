<%@ include file="Cabecera.jspf" %>
<h2>Cuenta COD</h2>
<form action="CuentaCODServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${cuentaCOD.codigo}">
Cuenta contable (divisa o multidivisa del PUC): <input type="text" name="fldCuentaContable" value="${cuentaCOD.cuentaContable}"><br>
<button name="fldAction" value="${cuentaCOD.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
