// Stand-in for the expression helper of an outside utility library that no registry serves; it
// hands on to Spring's SpEL, reading names as keys of the given map.
package com.common.utils;

import java.util.Map;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class SpelUtils {
    private static final SpelExpressionParser PARSER = new SpelExpressionParser();

    public static Object evaluateSpel(String expression, Map<String, Object> values) {
        StandardEvaluationContext context = new StandardEvaluationContext(values);
        context.addPropertyAccessor(new MapAccessor());
        return PARSER.parseExpression(expression).getValue(context);
    }
}
