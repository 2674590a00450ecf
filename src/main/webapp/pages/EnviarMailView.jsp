<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Correo de prueba</h2>
<a href="EnviarMailServlet">Enviar otra vez</a>
</body>
</html>
