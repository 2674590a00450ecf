<%@ include file="Cabecera.jspf" %>
<h2>Menú</h2>
<ul>
<li><a href="RolServlet?fldAction=list">Roles</a></li>
<li><a href="ConceptoServlet">Conceptos</a></li>
<li><a href="TemaServlet?fldAction=init">Temas de los conceptos</a></li>
<li><a href="CentroDestinoServlet">Centros destino de las cuentas</a></li>
<li><a href="CentroOperanteServlet">Centros operantes de las cuentas</a></li>
<li><a href="CentroPYGServlet">Centros PYG de las cuentas</a></li>
</ul>
</body>
</html>
