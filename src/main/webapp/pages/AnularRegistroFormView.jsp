<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Anular notas: nota</h2>
<c:set var="detalleNota" value="${sessionScope.notaContable}"/>
<c:set var="detalleTemas" value="${sessionScope.temasConcepto}"/>
<c:set var="detalleTotales" value="${sessionScope.totalesNota}"/>
<c:set var="detalleServlet" value="AnularServlet"/>
<c:set var="detalleAccion" value="Ver terceros"/>
<%@ include file="NotaContableDetalle.jspf" %>
<c:if test="${not empty indiceTema}">
<h3>Terceros del tema ${sessionScope.notaContableTemaSeleccionado.codigoTema} ${sessionScope.notaContableTemaSeleccionado.nombreTema}</h3>
Tercero 1 en Altamira: cliente <c:out value="${sessionScope.cliente1Encontrado.nombreCompleto}"/> ${sessionScope.cliente1Encontrado.numeroCliente}, tercero <c:out value="${sessionScope.tercero1Encontrado.nombreCompleto}"/>; contratos:
<c:forEach var="k" items="${sessionScope.contratosTercero1}">${k.numeroContrato} </c:forEach><br>
Tercero 2 en Altamira: cliente <c:out value="${sessionScope.cliente2Encontrado.nombreCompleto}"/> ${sessionScope.cliente2Encontrado.numeroCliente}, tercero <c:out value="${sessionScope.tercero2Encontrado.nombreCompleto}"/>; contratos:
<c:forEach var="k" items="${sessionScope.contratosTercero2}">${k.numeroContrato} </c:forEach><br>
</c:if>
<c:set var="observacionesServlet" value="AnularServlet"/>
<%@ include file="ObservacionesInstancia.jspf" %>
<h3>Anulación</h3>
<form action="AnularServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${sessionScope.instancia.codigo}">
<button name="fldAction" value="anular">Anular</button>
<button name="fldAction" value="viewDetail">Historia</button>
<button name="fldAction" value="backViewTema">Volver</button>
</form>
</body>
</html>
