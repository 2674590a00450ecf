<%@ include file="Cabecera.jspf" %>
<h2>Temas del concepto ${sessionScope.conceptoActual.codigo} ${sessionScope.conceptoActual.nombre}</h2>
<form action="TemaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave">
<button name="fldAction" value="searchTema">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
<button name="fldAction" value="init">Conceptos</button>
</form>
<table border="1">
<tr><th>Código</th><th>Nombre</th><th>Partida</th><th>Contrapartida</th><th>Tipo de divisa</th><th>Obligatorio</th><th>Estado</th><th></th></tr>
<c:forEach var="row" items="${temas}">
<tr><td>${row.codigo}</td><td>${row.nombre}</td><td>${row.partidaContable} ${row.naturaleza1}</td><td>${row.contraPartidaContable} ${row.naturaleza2}</td><td>${row.tipoDivisa}</td><td>${row.obligatorio}</td><td>${row.estado}</td>
<td><form action="TemaServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="changeState">Cambiar estado</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
