<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en_US"/>
<h2>Monto máximo</h2>
<form action="MontoMaximoServlet" method="post">
<input type="hidden" name="fldPage" value="${fldPage}">
<input type="hidden" name="fldCodigo" value="${montoMaximo.codigo}">
Nombre: <input type="text" name="fldNombre" value="${montoMaximo.nombre}"><br>
Divisa: <input type="text" name="fldDivisa" maxlength="3" value="${montoMaximo.divisa}"><br>
Monto máximo: <input type="number" step="any" name="fldMontoMaximo" value="<fmt:formatNumber value="${montoMaximo.montoMaximo}" groupingUsed="false" maxFractionDigits="2"/>"><br>
Monto máximo de alerta: <input type="number" step="any" name="fldMontoMaximoAlerta" value="<fmt:formatNumber value="${montoMaximo.montoMaximoAlerta}" groupingUsed="false" maxFractionDigits="2"/>"><br>
Estado: <select name="fldEstado"><option value="A">Activo</option><option value="I" ${montoMaximo.estado == 'I' ? 'selected' : ''}>Inactivo</option></select><br>
<button name="fldAction" value="${montoMaximo.codigo == 0 ? 'add' : 'update'}">Guardar</button>
<button name="fldAction" value="list">Volver</button>
</form>
</body>
</html>
