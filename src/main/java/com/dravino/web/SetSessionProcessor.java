/*
 * Stores one key/value pair as an HTTP session attribute, visible to later requests and to
 * HasSessionCondition, and mirrors it into the context's parameter map for the current request.
 */
package com.dravino.web;

import com.dravino.IProcessor;

public class SetSessionProcessor implements IProcessor<WebStatemachineContext> {

    String key;
    Object value;
    private WebStatemachineContext context;

    @Override
    public void execute(WebStatemachineContext context) {
        // getSession() creates a session if the request has none.
        context.getRequest().getSession().setAttribute(key, value);
        context.getParameterMap().put(key, value);
    }

    @Override
    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
