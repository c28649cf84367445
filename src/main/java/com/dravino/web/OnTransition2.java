/*
 * Applies the same transition rule as the name-based variant, but its condition and processors are
 * objects set directly instead of beans looked up by name. The returned condition matches when the
 * request's "on" parameter equals this transition's on, then defers to the single injected
 * condition, optionally inverted. setContext must run before isTrue, since the request is read
 * from that context.
 */
package com.dravino.web;

import com.dravino.ICondition;
import com.dravino.IProcessor;
import com.dravino.ITransition;
import com.dravino.ProcessorGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OnTransition2 implements ITransition<WebStatemachineContext> {

    String on;
    String from;
    String to;
    /**
     * Handed to processorGroup each time getProcessor is called.
     */
    List<IProcessor<WebStatemachineContext>> processors = new ArrayList<>();
    /**
     * When null, the "on" match alone decides the transition.
     */
    ICondition<WebStatemachineContext> condition;
    ProcessorGroup<WebStatemachineContext> processorGroup = new ProcessorGroup<>();
    WebStatemachineContext context;
    boolean end;
    boolean reverseCondition;

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public boolean isEnd() {
        return this.end;
    }

    public boolean isReverseCondition() {
        return reverseCondition;
    }

    public void setIsReverseCondition(boolean reverseCondition) {
        this.reverseCondition = reverseCondition;
    }

    public void setIsEnd(boolean end) {
        this.end = end;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ICondition<WebStatemachineContext> getCondition() {
        return new ICondition<WebStatemachineContext>() {

            WebStatemachineContext currentContext;

            @Override
            public WebStatemachineContext getContext() {
                return currentContext;
            }

            @Override
            public void setContext(WebStatemachineContext context) {
                this.currentContext = context;
            }

            @Override
            public boolean isTrue() {
                String curOn = OnTransition2.this.context.getRequest().getParameter("on");
                if(Objects.equals(curOn,OnTransition2.this.on)){
                    if(condition == null){
                        return true;
                    }
                    // The injected condition receives the transition's context each time, so it
                    // sees the current request.
                    condition.setContext(OnTransition2.this.context);
                    if(isReverseCondition()){//如果on是对的并且条件是反向的
                        return !condition.isTrue();
                    }else{
                        return condition.isTrue();
                    }
                }
                // Reached only when the values differ, so this returns false.
                return Objects.equals(curOn,on);
            }

            public boolean isReverse() {
                return false;
            }
        };
    }

    public IProcessor<WebStatemachineContext> getProcessor() {
        loadProcessors();
        return processorGroup;
    }

    public void setProcessors(List<IProcessor<WebStatemachineContext>> processors) {
        this.processors = processors;
    }

    public void setCondition(ICondition<WebStatemachineContext> condition) {
        this.condition = condition;
    }

    @Override
    public WebStatemachineContext getContext() {
        return context;
    }

    @Override
    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
        // An empty string is stored as null to match a request with no "on" parameter.
        if(Objects.equals("",on)) this.on = null;
    }

    private void loadProcessors(){
        // Runs on each getProcessor call, so a list passed to setProcessors later takes effect on
        // the next call.
        this.processorGroup.setProcessors(this.processors);
    }
}
