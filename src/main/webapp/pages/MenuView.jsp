<%@ include file="Cabecera.jspf" %>
<h2>Menú</h2>
<ul>
<li><a href="RolServlet?fldAction=list">Roles</a></li>
</ul>
</body>
</html>
