<%@ include file="Cabecera.jspf" %>
<h2>Conceptos</h2>
<form action="ConceptoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="text" name="fldPalabraClave" value="${search}">
<select name="fldEstadoConceptoBusqueda"><option value="">Todos</option><option value="A">Activos</option><option value="I">Inactivos</option></select>
<button name="fldAction" value="search">Buscar</button>
<button name="fldAction" value="formNew">Nuevo</button>
</form>
<table border="1">
<tr><th>Código</th><th>Nombre</th><th>Unidad de análisis</th><th>Tema de autorización</th><th>Estado</th><th></th></tr>
<c:forEach var="row" items="${conceptos}">
<tr><td>${row.codigo}</td><td>${row.nombre}</td><td>${row.nombreUnidadAnalisis}</td><td>${row.nombreTemaAutorizacion}</td><td>${row.estado}</td>
<td><form action="ConceptoServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="formExist">Editar</button>
<button name="fldAction" value="changeState">Cambiar estado</button>
<button name="fldAction" value="delete">Eliminar</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
