<%@ include file="Cabecera.jspf" %>
<h2>Padrino</h2>
<form action="PadrinoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${padrino.codigo}">
<input type="hidden" name="fldEstado" value="${empty padrino.estado ? 'A' : padrino.estado}">
Unidad de análisis: <select name="fldCodigoUnidadAnalisis"><c:forEach var="ua" items="${unidadesAnalisis}">
<option value="${ua.codigo}" ${ua.codigo == padrino.codigoUnidadAnalisis ? 'selected' : ''}>${ua.codigoSucursal} ${ua.nombreSucursal}</option>
<c:if test="${ua.codigo == padrino.codigoUnidadAnalisis}"><c:set var="sucursal" value="${ua.codigoSucursal}"/></c:if></c:forEach></select>
<button name="fldAction" value="changeUnidadAnalisis">Ver usuarios de la unidad</button><br>
<%-- Usuarios padrino activos de la sucursal de la unidad elegida --%>
Usuario: <select name="fldCodigoUsuario">
<c:if test="${not empty padrino.nombreUsuario}"><option value="${padrino.codigoUsuario}" selected>${padrino.nombreUsuario}</option></c:if>
<c:forEach var="u" items="${sessionScope.usuariosModulo}"><c:if test="${u.codigoAreaModificado == sucursal and (empty padrino.nombreUsuario or u.codigo != padrino.codigoUsuario)}">
<option value="${u.codigo}" ${u.codigo == padrino.codigoUsuario ? 'selected' : ''}>${u.codigoEmpleado} ${u.nombre}</option></c:if></c:forEach>
</select><br>
<button name="fldAction" value="${padrino.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
