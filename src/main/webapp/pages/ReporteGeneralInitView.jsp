<%@ page pageEncoding="UTF-8" %>
<%@ include file="Cabecera.jspf" %>
<h2>Reporte general</h2>
<form action="ReporteGeneralServlet" method="post">
<%@ include file="ReporteFiltros.jspf" %>
Tipo de nota: <select name="fldTipoNota"><option value="">Todas</option><option value="R" ${tipoNota == 'R' ? 'selected' : ''}>Registro</option><option value="C" ${tipoNota == 'C' ? 'selected' : ''}>Cruce de partidas</option></select><br>
Sucursal de destino: <select name="fldCodigoSucursalDestino"><option value="">Todas</option>
<c:forEach var="s" items="${sucursales}"><option value="${s.codigo}" ${s.codigo == codigoSucursalDestino ? 'selected' : ''}>${s.codigo} ${s.nombre}</option></c:forEach>
</select><br>
Concepto: <select name="fldCodigoConcepto"><option value="">Todos</option>
<c:forEach var="x" items="${conceptos}"><option value="${x.codigo}" ${x.codigo == codigoConcepto ? 'selected' : ''}>${x.nombre}</option></c:forEach>
</select> <button name="fldAction" value="changeConcepto">Ver sus temas</button><br>
Tema: <select name="fldCodigoTema"><option value="">Todos</option>
<c:forEach var="x" items="${temas}"><option value="${x.codigo}" ${x.codigo == codigoTema ? 'selected' : ''}>${x.nombre}</option></c:forEach>
</select><br>
Tipo de evento: <select name="fldCodigoTipoEvento"><option value="">Todos</option>
<c:forEach var="x" items="${tiposEvento}"><option value="${x.codigo}" ${x.codigo == codigoTipoEvento ? 'selected' : ''}>${x.nombre}</option></c:forEach>
</select><br>
Partida contable: <input type="text" name="fldPartidaContable" value="<c:out value='${partidaContable}'/>"><br>
Contrapartida contable: <input type="text" name="fldContrapartidaContable" value="<c:out value='${contrapartidaContable}'/>"><br>
Número de identificación: <input type="text" name="fldNumeroIdentificacion" value="<c:out value='${numeroIdentificacion}'/>"><br>
Divisa: <select name="fldCodigoDivisa"><option value="">Todas</option>
<c:forEach var="x" items="${divisa}"><option value="${x.codigo}" ${x.codigo == codigoDivisa ? 'selected' : ''}>${x.codigo} ${x.nombre}</option></c:forEach>
</select><br>
Estado: <select name="fldCodigoEstado"><option value="">Todos</option>
<option value="1" ${codigoEstado == '1' ? 'selected' : ''}>Devuelta al autor</option>
<option value="2" ${codigoEstado == '2' ? 'selected' : ''}>Por aprobar en la sucursal</option>
<option value="3" ${codigoEstado == '3' ? 'selected' : ''}>Por autorizar</option>
<option value="4" ${codigoEstado == '4' ? 'selected' : ''}>Precierre</option>
<option value="5" ${codigoEstado == '5' ? 'selected' : ''}>Cerrada</option>
<option value="6" ${codigoEstado == '6' ? 'selected' : ''}>Anulada</option>
</select><br>
Descripción: <input type="text" name="fldDescripcion" value="<c:out value='${Descripcion}'/>"><br>
<button name="fldAction" value="search">Buscar</button>
</form>
</body>
</html>
