<%@ include file="Cabecera.jspf" %>
<h2>Temas: elegir el concepto</h2>
<form action="TemaServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
Concepto: <input type="text" name="fldCodigo" size="6"> <input type="text" name="fldNombreConcepto" size="40" readonly>
<a href="BuscarConceptoServlet?fldDestinoCodigo=fldCodigo&amp;fldDestinoNombre=fldNombreConcepto" target="_blank" rel="opener">Buscar concepto</a>
<button name="fldAction" value="list">Ver temas</button><br>
<input type="text" name="fldPalabraClave">
<button name="fldAction" value="search">Buscar</button>
</form>
<table border="1">
<tr><th>Código</th><th>Nombre</th><th></th></tr>
<c:forEach var="row" items="${conceptos}">
<tr><td>${row.codigo}</td><td>${row.nombre}</td>
<td><form action="TemaServlet" method="post"><input type="hidden" name="fldCodigo" value="${row.codigo}"><input type="hidden" name="fldPage" value="${fldPage}">
<button name="fldAction" value="list">Ver temas</button>
</form></td></tr>
</c:forEach>
</table>
</body>
</html>
