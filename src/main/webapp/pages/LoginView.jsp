<%-- Sustituto del ingreso corporativo del banco: solo el codigo de empleado de un usuario activo del modulo, sin clave. --%>
<%@ include file="Cabecera.jspf" %>
<h2>Ingreso a Notas Contables</h2>
<form action="LoginServlet" method="post">
Código de empleado: <input type="text" name="fldCodigoEmpleado">
<button type="submit">Ingresar</button>
</form>
</body>
</html>
