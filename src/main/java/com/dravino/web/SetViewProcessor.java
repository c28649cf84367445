/*
 * Chooses which view renders the response by setting the view name on the context's
 * model-and-view, which must already exist when execute runs.
 */
package com.dravino.web;

import com.dravino.IProcessor;

public class SetViewProcessor implements IProcessor<WebStatemachineContext> {
    String viewName;
    /**
     * Stored by setContext, but execute uses the context passed to it.
     */
    private WebStatemachineContext context;

    @Override
    public void execute(WebStatemachineContext context){
        context.getModelAndView().setViewName(viewName);
    }

    @Override
    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
}
