<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>No es posible registrar la nota contable</h2>
</body>
</html>
