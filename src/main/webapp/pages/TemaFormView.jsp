<%@ include file="Cabecera.jspf" %>
<h2>Tema del concepto ${sessionScope.conceptoActual.codigo} ${sessionScope.conceptoActual.nombre}</h2>
<form action="TemaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${tema.codigo}">
<input type="hidden" name="fldCodigoConcepto" value="${sessionScope.conceptoActual.codigo}">
Nombre: <input type="text" name="fldNombre" size="60" value="<c:out value='${tema.nombre}'/>"><br>
Tipo de divisa: <select name="fldTipoDivisa"><option value="L">Local</option><option value="E" ${tema.tipoDivisa == 'E' ? 'selected' : ''}>Extranjera</option><option value="M" ${tema.tipoDivisa == 'M' ? 'selected' : ''}>Multidivisa</option></select><br>
Partida: <input type="text" name="fldPartidaContable" value="${tema.partidaContable}">
<a href="BuscarCuentaServlet?fldDestino=fldPartidaContable" target="_blank" rel="opener">Buscar cuenta</a>
naturaleza <select name="fldNaturaleza1"><option value="D">Débito</option><option value="C" ${tema.naturaleza1 == 'C' ? 'selected' : ''}>Crédito</option></select>
referencia <select name="fldReferencia1"><option value="N">No</option><option value="S" ${tema.referencia1 == 'S' ? 'selected' : ''}>Sí</option></select>
tercero <select name="fldTercero1"><option value="N">No</option><option value="S" ${tema.tercero1 == 'S' ? 'selected' : ''}>Sí</option></select>
contrato <select name="fldContrato1"><option value="N">No</option><option value="S" ${tema.contrato1 == 'S' ? 'selected' : ''}>Sí</option></select><br>
Contrapartida: <input type="text" name="fldContraPartidaContable" value="${tema.contraPartidaContable}">
<a href="BuscarCuentaServlet?fldDestino=fldContraPartidaContable" target="_blank" rel="opener">Buscar cuenta</a>
naturaleza <select name="fldNaturaleza2"><option value="D">Débito</option><option value="C" ${tema.naturaleza2 == 'C' ? 'selected' : ''}>Crédito</option></select>
referencia <select name="fldReferencia2"><option value="N">No</option><option value="S" ${tema.referencia2 == 'S' ? 'selected' : ''}>Sí</option></select>
tercero <select name="fldTercero2"><option value="N">No</option><option value="S" ${tema.tercero2 == 'S' ? 'selected' : ''}>Sí</option></select>
contrato <select name="fldContrato2"><option value="N">No</option><option value="S" ${tema.contrato2 == 'S' ? 'selected' : ''}>Sí</option></select><br>
Riesgo operacional: <select name="fldRiesgoOperacional"><option value="N">No</option><option value="S" ${tema.riesgoOperacional == 'S' ? 'selected' : ''}>Sí</option></select>
Obligatorio: <select name="fldObligatorio"><option value="N">No</option><option value="S" ${tema.obligatorio == 'S' ? 'selected' : ''}>Sí</option></select>
Activar: <select name="fldActivar"><option value="N">No</option><option value="S" ${tema.activar == 'S' ? 'selected' : ''}>Sí</option></select><br>
Impuestos:
<c:forEach var="i" items="${impuestos}"><c:set var="marca" value=""/><c:forEach var="ti" items="${impuestosTema}"><c:if test="${ti.codigoImpuesto == i.codigo}"><c:set var="marca" value="checked"/></c:if></c:forEach>
<label><input type="checkbox" name="fldImpuesto${i.codigo}" value="S" ${marca}>${i.nombre}</label></c:forEach><br>
Productos: <select name="fldProductos" multiple>
<c:forEach var="p" items="${productos}"><c:set var="marca" value=""/><c:forEach var="tp" items="${productosTema}"><c:if test="${tp.codigoProducto == p.codigo}"><c:set var="marca" value="selected"/></c:if></c:forEach>
<option value="${p.codigo}" ${marca}>${p.codigo} ${p.nombre}</option></c:forEach></select><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${tema.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${tema.codigo == 0 ? 'add' : 'update'}">Guardar</button>
</form>
<a href="TemaServlet?fldAction=list&amp;fldCodigo=${sessionScope.conceptoActual.codigo}">Volver</a>
</body>
</html>
