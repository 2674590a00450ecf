<%@ include file="Cabecera.jspf" %>
<h2>Centros PYG autorizados de las cuentas</h2>
<form action="CentroPYGServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
Cuentas: <c:forEach var="cuenta" items="${cuentasSeleccionadas}">${cuenta} <input type="hidden" name="fldCuenta" value="${cuenta}"></c:forEach><br>
Indicador: <select name="fldIndicador"><option value="N">Cualquier centro</option><option value="S" ${centroPYG.indicadorCentroOrigen == 'S' ? 'selected' : ''}>Solo los centros autorizados</option></select><br>
Tipo de centro: <label><input type="checkbox" name="fldTipoCentro" value="S" ${centroPYG.tipoCentroOrigenAutorizado.contains('S') ? 'checked' : ''}>Sucursales</label>
<label><input type="checkbox" name="fldTipoCentro" value="A" ${centroPYG.tipoCentroOrigenAutorizado.contains('A') ? 'checked' : ''}>Áreas centrales</label><br>
Centros autorizados: <select name="fldCentrosPYG" multiple size="8">
<c:forEach var="s" items="${sucursales}"><c:set var="marca" value="${centroPYG.centrosOrigenAutorizados.contains(s.codigo) ? 'selected' : ''}"/>
<option value="${s.codigo}" ${marca}>${s.codigo} ${s.nombre}</option></c:forEach></select><br>
<button name="fldAction" value="update">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
