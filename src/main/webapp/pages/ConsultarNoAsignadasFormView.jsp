<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Nota sin asignar</h2>
<c:set var="detalleNota" value="${sessionScope.pqr}"/>
<%@ include file="NotaContableDetalle.jspf" %>
<c:set var="observacionesServlet" value="ConsultarNoAsignadasServlet"/>
<%@ include file="ObservacionesInstancia.jspf" %>
<h3>Anexos</h3>
<table border="1">
<tr><th>Fecha y hora</th><th>Usuario</th><th>Estado</th><th>Nombre</th><th>Archivo</th></tr>
<c:forEach var="an" items="${anexos}">
<tr><td>${an.fechaHora}</td><td>${an.nombreUsuario}</td><td>${an.estadoInstancia}</td><td><c:out value="${an.nombre}"/></td><td><c:out value="${an.archivo}"/></td></tr>
</c:forEach>
</table>
<form action="ConsultarNoAsignadasServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigoInstancia" value="${sessionScope.instancia.codigo}">
<input type="hidden" name="fldEstadoInstancia" value="${sessionScope.instancia.estado}">
<input type="hidden" name="fldCodigoTema" value="0">
<input type="hidden" name="fldCodigoUsuario" value="${sessionScope.fldCodigoUsuarioNC}">
Nombre: <input type="text" name="fldNombre"> Archivo: <input type="file" name="fldAnexoArchivo">
<button name="fldAction" value="addAnexo">Agregar anexo</button>
</form>
<form action="ConsultarNoAsignadasServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="viewDetail">Historia</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
