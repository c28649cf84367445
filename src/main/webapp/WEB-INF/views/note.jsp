<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<body>
<h1><c:out value="${note.title}"/></h1>
<p><c:out value="${note.body}"/></p>
<form method="post">
    <input type="hidden" name="id" value="${note.id}"/>
    <button name="on" value="delete">Delete</button>
    ${viewstate}
</form>
<form method="post">
    <button name="on" value="back">Back</button>
    ${viewstate}
</form>
</body>
</html>
