<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Nota contable registrada</h2>
<p>Número de radicación: ${idNotaContable}</p>
<a href="RegistroNotaContableServlet">Registrar otra nota</a>
</body>
</html>
