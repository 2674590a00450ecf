<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en_US"/>
<h2>Monto autorizado general</h2>
<c:set var="m" value="${montoAutorizadoGeneral}"/>
<form action="MontoAutorizadoGeneralServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${m.codigo}">
<input type="hidden" name="fldEstado" value="${empty m.estado ? 'A' : m.estado}">
Rol: <select name="fldCodigoRol"><c:forEach var="r" items="${roles}">
<option value="${r.codigo}" ${r.codigo == m.codigoRol ? 'selected' : ''}>${r.nombre}</option></c:forEach></select><br>
Tema de autorización: <select name="fldCodigoTemaAutorizacion"><c:forEach var="t" items="${temasAutorizacion}">
<option value="${t.codigo}" ${t.codigo == m.codigoTemaAutorizacion ? 'selected' : ''}>${t.nombre}</option></c:forEach></select><br>
Tipo de evento: <select name="fldCodigoTipoEvento"><c:forEach var="v" items="${tiposEvento}">
<option value="${v.codigo}" ${v.codigo == m.codigoTipoAutorizacion ? 'selected' : ''}>${v.nombre}</option></c:forEach></select><br>
Monto: <input type="text" name="fldMonto" value="<fmt:formatNumber value="${m.monto}" pattern="0.##"/>"><br>
<button name="fldAction" value="${m.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
