/*
 * Base for conditions over the web context: subclasses implement isTrue, and getExpressionValue
 * resolves an "@{...}" string as a SpEL expression against the parameter map. isReverse is only
 * stored here for callers to read.
 */
package com.dravino.web;

import com.common.utils.SpelUtils;
import com.dravino.ICondition;

import java.util.Map;

public abstract class WebConditionBase implements ICondition<WebStatemachineContext> {
    protected WebStatemachineContext context;

    @Override
    public WebStatemachineContext getContext() {
        return context;
    }
    @Override
    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    @Override
    public abstract boolean isTrue();

    private boolean isReverse = false;

    public boolean isReverse() {
        return isReverse;
    }
    public void setIsReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    /**
     * Example: "@{count > 0}" evaluates "count > 0" with the parameter map as values, while "abc"
     * comes back unchanged. The cast is unchecked, so T must match what the caller expects, and
     * context must be set first.
     */
    public <T> T getExpressionValue(String expression) {
        Map<String, Object> values = context.getParameterMap();
        if (expression instanceof String) {
            if (isSpelExpression(expression)) {
                String strippedExpression = stripDelimiters(expression);
                return (T) SpelUtils.evaluateSpel(strippedExpression, values);
            }
        }
        return (T) expression;
    }

    private boolean isSpelExpression(String expression) {
        return expression.startsWith("@{") && expression.endsWith("}");
    }

    private boolean isArrayExpression(String expression) {
        return expression.startsWith("@[") && expression.endsWith("]");
    }


    /**
     * Drops the two-character "@{" prefix and the trailing "}".
     */
    private String stripDelimiters(String expression) {
        return expression.substring(2, expression.length() - 1);
    }
}
