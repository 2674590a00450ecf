<%@ include file="Cabecera.jspf" %>
<h2>Menú</h2>
<ul>
<li><a href="RolServlet?fldAction=list">Roles</a></li>
<li><a href="UsuarioServlet?fldAction=list">Usuarios del módulo</a></li>
<li><a href="PadrinoServlet?fldAction=list">Padrinos</a></li>
<li><a href="EnteAutorizadorServlet?fldAction=list">Entes autorizadores</a></li>
<li><a href="MontoAutorizadoServlet?fldAction=list">Montos autorizados</a></li>
<li><a href="MontoAutorizadoGeneralServlet?fldAction=list">Montos autorizados generales</a></li>
</ul>
</body>
</html>
