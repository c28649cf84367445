/*
 * Gives the same entry behavior as ViewState, except that the processors run after the view is set
 * are supplied directly as a list instead of being looked up from Spring by id. Each
 * getEnterProcessor call builds a new group with a SetViewProcessor first and the configured
 * processors second.
 */
package com.dravino.web;

import com.dravino.IProcessor;
import com.dravino.IState;
import com.dravino.ProcessorGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ViewState2 implements IState<WebStatemachineContext> {
    String name;
    String viewName;
    WebStatemachineContext context;
    /**
     * Starts empty, so the entry group is added unless a setter passes null.
     */
    List<IProcessor<WebStatemachineContext>> enterProcessors = new ArrayList<>();

    public IProcessor<WebStatemachineContext> getEnterProcessor() {
        ProcessorGroup<WebStatemachineContext> mainProcessor = new ProcessorGroup<>();
        SetViewProcessor setViewProcessor = new SetViewProcessor();
        setViewProcessor.setViewName(viewName);
        mainProcessor.getProcessors().add(setViewProcessor);
        // The null check covers a null passed to setEnterProcessors.
        if(enterProcessors!=null)
            mainProcessor.getProcessors().add(createEnterGroup());
        return mainProcessor;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public WebStatemachineContext getContext() {
        return context;
    }
    @Override
    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    public void setEnterProcessors(List<IProcessor<WebStatemachineContext>> enterProcessors) {
        this.enterProcessors = enterProcessors;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
        // An empty view name is stored as null, as in ViewState.
        if(Objects.equals("",viewName)){
            this.viewName=null;
        }
    }

    private ProcessorGroup<WebStatemachineContext> createEnterGroup(){
        ProcessorGroup<WebStatemachineContext> processorGroup = new ProcessorGroup<>();
        processorGroup.setProcessors(enterProcessors);
        return processorGroup;
    }
}
