<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<body>
<p>The note is deleted.</p>
<a href="${pageContext.request.contextPath}/notes">Back to the notes</a>
</body>
</html>
