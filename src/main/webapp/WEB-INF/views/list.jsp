<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<body>
<h1><c:out value="${heading}"/></h1>
<ul>
    <c:forEach var="n" items="${notes}">
        <li>
            <form method="post">
                <c:out value="${n.title}"/>
                <input type="hidden" name="id" value="${n.id}"/>
                <button name="on" value="show">Show</button>
                ${viewstate}
            </form>
        </li>
    </c:forEach>
</ul>
<form method="post">
    <button name="on" value="login">Log in</button>
    ${viewstate}
</form>
<form method="post">
    <input name="note[title]" placeholder="Title"/>
    <textarea name="note[body]" placeholder="Body"></textarea>
    <button name="on" value="add">Add</button>
    ${viewstate}
</form>
</body>
</html>
