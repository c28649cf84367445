/*
 * Works on a bare MockHttpServletRequest with no Spring context, so each test arranges the request
 * first and then calls context(), which wraps it together with a new mock response.
 */
package com.dravino.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Binding request input into the parameter map, and the processors and conditions that work on it.
 */
class WebStatemachineContextTest {

    MockHttpServletRequest request = new MockHttpServletRequest();

    WebStatemachineContext context() {
        return new WebStatemachineContext(request, new MockHttpServletResponse());
    }

    @Test
    void bindsBracketPathsUnderScopedAttributes() {
        request.getSession().setAttribute("user", "demo");
        request.addParameter("user", "intruder");
        request.addParameter("a[b]", "1");
        request.addParameter("a[c][d]", "2");
        request.addParameter("l[0]", "x");
        request.addParameter("l[1]", "y");
        request.addParameter("x[]", "p", "q");
        Map<String, Object> parameters = context().getParameterMap();
        // A session attribute wins over a request parameter of the same name, so the posted user
        // value is not used.
        assertEquals("demo", parameters.get("user"));
        // Bracket paths build nested maps, a[b] and a[c][d] both ending under a.
        assertEquals(Map.of("b", "1", "c", Map.of("d", "2")), parameters.get("a"));
        // Numeric indexes build a list in index order.
        assertEquals(List.of("x", "y"), parameters.get("l"));
        // An empty [] suffix keeps the raw array of all values for x.
        assertArrayEquals(new String[]{"p", "q"}, (String[]) parameters.get("x"));
    }

    @Test
    void bindsAJsonBody() {
        request.setContentType("application/json");
        request.setContent("{\"n\":{\"k\":[{\"z\":1},2]},\"user\":\"json\"}".getBytes());
        request.setAttribute("user", "scoped");
        Map<String, Object> parameters = context().getParameterMap();
        // The body parses into nested maps and lists; the map compares equal only if z stays an
        // Integer 1, not a Long.
        assertEquals(Map.of("k", List.of(Map.of("z", 1), 2)), parameters.get("n"));
        // A request attribute named user overrides the user given in the JSON body.
        assertEquals("scoped", parameters.get("user"));
    }

    @Test
    void processorsStoreValuesForLaterSteps() {
        WebStatemachineContext context = context();
        SetSessionProcessor session = new SetSessionProcessor();
        session.setKey("user");
        session.setValue("demo");
        session.execute(context);
        SetPropertyProcessor property = new SetPropertyProcessor();
        property.setKey("heading");
        property.setValue("Notes");
        property.execute(context);
        context.getParameterMap().put("a", Map.of("kept", 1));
        CreateVarProcessor var = new CreateVarProcessor();
        var.setVarpath("note/author");
        var.execute(context);
        var.setVarpath("a");
        var.execute(context);

        assertEquals("demo", request.getSession().getAttribute("user"));
        assertEquals("Notes", context.getModelAndView().getModel().get("heading"));
        // The value written to the session is also expected in the parameter map.
        assertEquals("demo", context.getParameterMap().get("user"));
        assertEquals("Notes", context.getParameterMap().get("heading"));
        // Each missing map along the slash path is created, so note/author gives note={author={}}.
        assertEquals(Map.of("author", Map.of()), context.getParameterMap().get("note"));
        // An existing value at the path, as under a, is expected to be kept as it was.
        assertEquals(Map.of("kept", 1), context.getParameterMap().get("a"));
    }

    @Test
    void expressionsAreEvaluatedAgainstTheParameterMap() {
        WebConditionBase condition = new WebConditionBase() {
            @Override
            public boolean isTrue() {
                // Text wrapped in @{...} is evaluated over the parameter map: a is 2 and b, from
                // the request parameter, is the string x, so the result is true.
                return getExpressionValue("@{a > 1 and b == 'x'}");
            }
        };
        request.addParameter("b", "x");
        condition.setContext(context());
        condition.getContext().getParameterMap().put("a", 2);
        assertEquals(true, condition.isTrue());
        // Text without the @{} wrapper is expected back as the same string, not evaluated.
        assertEquals("a > 1", condition.getExpressionValue("a > 1"));
    }
}
