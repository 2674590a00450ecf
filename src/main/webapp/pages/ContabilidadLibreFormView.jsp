<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Contabilidad libre</h2>
<c:set var="t" value="${requestScope.temaNotaContable}"/>
<c:set var="codigoTipoEvento" value="${empty requestScope.notaContable ? param.fldCodigoTipoEvento : requestScope.notaContable.codigoTipoEvento}"/>
<form action="ContabilidadLibreServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigoSucursalOrigen" value="${sessionScope.usuarioActual.codigoAreaModificado}">
Sucursal origen: ${sessionScope.usuarioActual.codigoAreaModificado}<br>
Concepto (código): <input type="text" name="fldCodigoConcepto" value="${empty requestScope.notaContable ? param.fldCodigoConcepto : requestScope.notaContable.codigoConcepto}"><br>
Tipo de evento: <select name="fldCodigoTipoEvento"><c:forEach var="row" items="${tiposEvento}"><option value="${row.codigo}" ${row.codigo == codigoTipoEvento ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
<c:set var="nombreContrapartida" value="fldContrapartidaContable"/>
<%@ include file="NotaContableTemaCampos.jspf" %>
<button name="fldAction" value="add">Grabar nota</button>
<a href="ContabilidadLibreServlet">Nueva nota</a>
</form>
</body>
</html>
