<%@ include file="Cabecera.jspf" %>
<h2>Concepto</h2>
<form action="ConceptoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${concepto.codigo}">
Nombre: <input type="text" name="fldNombre" value="<c:out value='${concepto.nombre}'/>"><br>
Unidad de análisis: <select name="fldCodigoUnidadAnalisis"><option value="">Ninguna</option>
<c:forEach var="u" items="${unidadesAnalisis}"><option value="${u.codigo}" ${u.codigo == concepto.codigoUnidadAnalisis ? 'selected' : ''}>${u.codigoSucursal} ${u.nombreSucursal}</option></c:forEach></select><br>
Tema de autorización: <select name="fldCodigoTemaAutorizacion"><option value="">Ninguno</option>
<c:forEach var="t" items="${temasAutorizacion}"><option value="${t.codigo}" ${t.codigo == concepto.codigoTemaAutorizacion ? 'selected' : ''}>${t.nombre}</option></c:forEach></select><br>
Centros autorizados: sucursales <select name="fldCentrosAutorizadosSucursales"><option value="N">No</option><option value="S" ${concepto.centrosAutorizadosSucursales == 'S' ? 'selected' : ''}>Sí</option></select>
áreas centrales <select name="fldCentrosAutorizadosAreas"><option value="N">No</option><option value="S" ${concepto.centrosAutorizadosAreasCentrales == 'S' ? 'selected' : ''}>Sí</option></select>
centros especiales <select name="fldCentrosAutorizadosCentros"><option value="N">No</option><option value="S" ${concepto.centrosAutorizadosCentroEspecial == 'S' ? 'selected' : ''}>Sí</option></select><br>
Visto bueno de análisis: <select name="fldVistoBuenoAnalisis"><option value="N">No</option><option value="S" ${concepto.vistoBuenoAnalisis == 'S' ? 'selected' : ''}>Sí</option></select><br>
Autorización del tercero: <select name="fldAutorizacionTercero"><option value="N">No</option><option value="S" ${concepto.autorizacionTercero == 'S' ? 'selected' : ''}>Sí</option></select><br>
Origen o destino: <select name="fldOrigenDestino"><option value="O">Origen</option><option value="D" ${concepto.origenDestino == 'D' ? 'selected' : ''}>Destino</option></select><br>
Soportes: <input type="text" name="fldSoportes" size="80" value="<c:out value='${concepto.soportes}'/>"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${concepto.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${concepto.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
