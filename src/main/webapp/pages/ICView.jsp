<%@ include file="Cabecera.jspf" %>
<h2>Interfaz contable</h2>
<c:if test="${empty errorMessage}">
<p>Las notas en precierre quedaron en el archivo ${nombreArchivoIC}, escrito en ${rutaArchivoIC}, y pasaron a cerradas.</p>
<p><a href="outbox/${nombreArchivoIC}">Descargar ${nombreArchivoIC}</a></p>
</c:if>
</body>
</html>
