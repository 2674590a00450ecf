<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Nota contable libre registrada</h2>
<p>Número de radicación: ${idNotaContable}</p>
<a href="ContabilidadLibreServlet">Registrar otra nota libre</a>
</body>
</html>
