<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="es_CO"/>
<h2>Riesgo operacional del tema</h2>
<c:if test="${cerrarVentana == 'S'}"><p>Riesgo operacional registrado en el tema: cierre esta ventana y siga con el tema.</p></c:if>
<c:set var="r" value="${sessionScope.notaContableTemaSeleccionado.riesgoOperacional}"/>
<form action="RiesgoOperacionalServlet" method="post">
<input type="hidden" name="fldIndiceTema" value="${fldIndiceTema}">
Importe parcial: <input type="text" name="fldImporteParcial" value="${r.importeParcial}"><br>
Importe total: <input type="text" name="fldImporteTotal" value="${r.importeTotal}"><br>
Fecha del evento (dd-mm-aaaa): <input type="text" name="fldFechaEvento" value="<fmt:formatDate value="${r.fechaEvento}" pattern="dd-MM-yyyy"/>"><br>
Fecha de descubrimiento (dd-mm-aaaa): <input type="text" name="fldFechaDescubrimientoEvento" value="<fmt:formatDate value="${r.fechaDescubrimientoEvento}" pattern="dd-MM-yyyy"/>"><br>
Clase de riesgo: <select name="fldCodigoClaseRiesgo"><c:forEach var="row" items="${clasesRiesgo}"><option value="${row.codigo}" ${row.codigo == r.codigoClaseRiesgo ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
Tipo de pérdida: <select name="fldCodigoPerdidaOperacional"><c:forEach var="row" items="${perdidasOperacionales}"><option value="${row.codigo}" ${row.codigo == r.codigoTipoPerdida ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
Línea operativa: <select name="fldCodigoLineaOperativa"><c:forEach var="row" items="${lineasOperativasRiesgoOperacional}"><option value="${row.codigo}" ${row.codigo == r.codigoLineaOperativa ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
Proceso: <select name="fldCodigoProceso"><c:forEach var="row" items="${procesosRiesgoOperacional}"><option value="${row.codigo}" ${row.codigo == r.codigoProceso ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
Producto: <select name="fldCodigoProducto"><c:forEach var="row" items="${productosRiesgoOperacional}"><option value="${row.codigo}" ${row.codigo == r.codigoProducto ? 'selected' : ''}>${row.nombre}</option></c:forEach></select><br>
<button name="fldAction" value="add">Registrar riesgo</button>
</form>
</body>
</html>
