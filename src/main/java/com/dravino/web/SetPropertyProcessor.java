/*
 * Puts one key/value pair both into the model handed to the view and into the context's parameter
 * map, so conditions and processors that run later read the same value.
 */
package com.dravino.web;

import com.dravino.IProcessor;

public class SetPropertyProcessor implements IProcessor<WebStatemachineContext> {
    String key;
    Object value;
    private WebStatemachineContext context;

    @Override
    public void execute(WebStatemachineContext context) {
        // Requires the context's model-and-view to exist already; the view provider sets it before
        // running the machine.
        context.getModelAndView().addObject(key,value);
        context.getParameterMap().put(key,value);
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
