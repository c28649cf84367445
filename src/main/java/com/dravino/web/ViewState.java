/*
 * A state whose entry processor first sets the view name and then runs processors fetched from
 * Spring by bean id. getEnterProcessor builds a new group on each call, so the beans are looked up
 * again every time, and ids that can't be loaded are logged and skipped.
 */
package com.dravino.web;

import com.common.utils.LogUtils;
import com.common.utils.SpringUtils;
import com.dravino.IProcessor;
import com.dravino.IState;
import com.dravino.ProcessorGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ViewState implements IState<WebStatemachineContext> {
    String name;
    String viewName;
    WebStatemachineContext context;
    /**
     * Comma-separated bean ids; ids are not trimmed, so spaces after commas become part of the id.
     */
    String enterProcessorBeans;

    public IProcessor<WebStatemachineContext> getEnterProcessor() {
        ProcessorGroup<WebStatemachineContext> mainProcessor = new ProcessorGroup<>();
        SetViewProcessor setViewProcessor = new SetViewProcessor();
        setViewProcessor.setViewName(viewName);
        mainProcessor.getProcessors().add(setViewProcessor);
        // When no ids are configured, the group only sets the view.
        if(enterProcessorBeans!=null)
            mainProcessor.getProcessors().add(createBeanGroup());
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

    public void setEnterProcessors(String enterProcessorBeans) {
        this.enterProcessorBeans = enterProcessorBeans;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
        // An empty view name is stored as null, the same as no view name.
        if(Objects.equals("",viewName)){
            this.viewName=null;
        }
    }

    private ProcessorGroup<WebStatemachineContext> createBeanGroup(){
        List<IProcessor<WebStatemachineContext>> processors = new ArrayList<>();
        String[] beanIds = enterProcessorBeans.split(",");
        for(String beanId:beanIds){
            try {
                // Any exception from the lookup is caught per id, so one bad id doesn't stop the
                // remaining ones from loading.
                IProcessor<WebStatemachineContext> processor = SpringUtils.getBean(beanId);
                processors.add(processor);
            }catch(Exception e){
                LogUtils.logStatemachine(beanId + "错误 bean加载错误");
            }
        }
        ProcessorGroup<WebStatemachineContext> processorGroup = new ProcessorGroup<>();
        processorGroup.setProcessors(processors);
        return processorGroup;
    }
}
