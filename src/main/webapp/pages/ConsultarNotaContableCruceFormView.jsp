<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<c:set var="servlet" value="ConsultarNotaContableServlet"/>
<h2>Nota de cruce de partidas pendientes</h2>
<p>Radicación: ${notaContable.numeroRadicacion} | Estado: ${notaContable.estado} | Sucursal origen: ${notaContable.codigoSucursalOrigen}<br>
Registrada el ${notaContable.fechaHoraRegistro} por ${notaContable.nombreUsuario} | Asignada a: ${instancia.nombreUsuarioActual}</p>
<table border="1">
<tr><th>Cuenta</th><th>Sucursal</th><th>Referencia</th><th>Fecha contable</th><th>Divisa</th><th>Importe</th><th>Naturaleza</th></tr>
<c:forEach var="p" items="${partidasSeleccionadas}">
<tr><td>${p.numeroCuenta}</td><td>${p.codigoSucursal}</td><td>${p.referencia}</td><td>${p.fechaContable}</td><td>${p.divisa}</td><td>${p.importe}</td><td>${p.naturaleza}</td></tr>
</c:forEach>
</table>
<table border="1">
<tr><th>Divisa</th><th>Total</th></tr>
<c:forEach var="t" items="${totalesNotaContableCruce}"><tr><td>${t.codigoDivisa}</td><td>${t.total}</td></tr></c:forEach>
</table>
<form action="ConsultarNotaContableServlet" method="post">
<%@ include file="ReporteBusqueda.jspf" %>
<button name="fldAction" value="backViewTema">Volver a la lista</button>
</form>
</body>
</html>
