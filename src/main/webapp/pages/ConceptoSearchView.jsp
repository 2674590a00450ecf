<%@ include file="Cabecera.jspf" %>
<h2>Buscar concepto</h2>
<form action="BuscarConceptoServlet" method="post">
<input type="hidden" name="fldDestinoCodigo" value="<c:out value='${campoDestinoCodigo}'/>">
<input type="hidden" name="fldDestinoNombre" value="<c:out value='${campoDestinoNombre}'/>">
<input type="hidden" name="fldTipoArea" value="<c:out value='${param.fldTipoArea}'/>">
<input type="hidden" name="fldCodigoArea" value="<c:out value='${param.fldCodigoArea}'/>">
<input type="text" name="fldPalabraClave" value="<c:out value='${param.fldPalabraClave}'/>">
<button>Buscar</button>
</form>
<table border="1">
<tr><th>Código</th><th>Nombre</th></tr>
<c:forEach var="row" items="${conceptos}">
<tr><td><a href="#" title="<c:out value='${row.nombre}'/>" onclick="window.opener.document.getElementsByName('${campoDestinoCodigo}')[0].value = '${row.codigo}'; <c:if test="${not empty campoDestinoNombre}">window.opener.document.getElementsByName('${campoDestinoNombre}')[0].value = this.title; </c:if>window.close(); return false;">${row.codigo}</a></td><td>${row.nombre}</td></tr>
</c:forEach>
</table>
</body>
</html>
