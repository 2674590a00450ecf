<%@ include file="Cabecera.jspf" %>
<h2>Usuario del módulo</h2>
<c:set var="u" value="${usuarioModulo}"/>
<c:set var="a" value="${usuarioAltamiraActual}"/>
<%-- Tras buscar en Altamira se muestran sus datos; si no, los guardados --%>
<c:set var="altamira" value="${param.fldAction == 'searchEmpleado'}"/>
<form action="UsuarioServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${u.codigo}">
<input type="hidden" name="fldEstado" value="${empty u.estado ? 'A' : u.estado}">
Código de empleado: <input type="text" name="fldCodigoEmpleado" value="${u.codigoEmpleado}">
<button name="fldAction" value="searchEmpleado">Buscar en Altamira</button><br>
Nombre: ${altamira or empty u.nombre ? a.nombre : u.nombre}<br>
Sucursal: <input type="text" name="fldCodigoSucursal" value="${altamira ? a.codigoArea : u.codigoAreaModificado}" readonly>
<input type="text" name="fldNombreSucursal" value="${altamira ? a.nombreArea : u.nombreAreaModificado}" readonly><br>
Perfil: <input type="text" name="fldCodigoPerfil" value="${altamira ? a.codigoPerfil : u.codigoPerfilModificado}" readonly>
<input type="text" name="fldNombrePerfil" value="${altamira ? a.nombrePerfil : u.nombrePerfilModificado}" readonly><br>
Correo: <input type="text" name="fldEMail" value="${altamira ? a.eMail : u.eMailModificado}"><br>
Rol: <select name="fldCodigoRol"><c:forEach var="r" items="${roles}"><option value="${r.codigo}" ${r.codigo == u.codigoRol ? 'selected' : ''}>${r.nombre}</option></c:forEach></select><br>
<c:if test="${u.codigo != 0 or (not empty u.codigoEmpleado and (not altamira or not empty a.codigoEmpleado))}">
<button name="fldAction" value="${u.codigo == 0 ? 'add' : 'update'}">Guardar</button>
</c:if>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
