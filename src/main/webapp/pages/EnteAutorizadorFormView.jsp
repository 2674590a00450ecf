<%@ include file="Cabecera.jspf" %>
<h2>Ente autorizador</h2>
<form action="EnteAutorizadorServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${enteAutorizador.codigo}">
<input type="hidden" name="fldEstado" value="${empty enteAutorizador.estado ? 'A' : enteAutorizador.estado}">
Sucursal: <select name="fldCodigoSucursal"><c:forEach var="s" items="${sucursales}">
<option value="${s.codigo}" ${s.codigo == enteAutorizador.codigoSucursal ? 'selected' : ''}>${s.codigo} ${s.nombre}</option></c:forEach></select>
<button name="fldAction" value="changeSucursal">Ver usuarios de la sucursal</button><br>
<%-- Usuarios autorizadores activos de la sucursal elegida --%>
Usuario: <select name="fldCodigoUsuarioModulo">
<c:if test="${not empty enteAutorizador.nombreUsuarioModulo}"><option value="${enteAutorizador.codigoUsuarioModulo}" selected>${enteAutorizador.nombreUsuarioModulo}</option></c:if>
<c:forEach var="u" items="${requestScope.usuariosModulo}"><c:if test="${empty enteAutorizador.nombreUsuarioModulo or u.codigo != enteAutorizador.codigoUsuarioModulo}">
<option value="${u.codigo}" ${u.codigo == enteAutorizador.codigoUsuarioModulo ? 'selected' : ''}>${u.codigoEmpleado} ${u.nombre}</option></c:if></c:forEach>
</select><br>
<button name="fldAction" value="${enteAutorizador.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
