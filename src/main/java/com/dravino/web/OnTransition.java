/*
 * A state-machine transition triggered by the request parameter "on", whose processors and extra
 * conditions are Spring beans named in comma-separated strings. getCondition and getProcessor
 * reload those beans on every call, then return a condition and a processor group for the engine
 * to run. The returned condition reads the request through the context stored by setContext, so
 * setContext must come before isTrue is evaluated. Beans that fail to load are logged and skipped,
 * so the groups hold only the ones found.
 */
package com.dravino.web;

import com.common.utils.LogUtils;
import com.common.utils.SpringUtils;
import com.dravino.AndConditionGroup;
import com.dravino.ICondition;
import com.dravino.IProcessor;
import com.dravino.ITransition;
import com.dravino.ProcessorGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OnTransition implements ITransition<WebStatemachineContext> {

    String on;
    String from;
    String to;
    String processorNames;
    String conditionNames;
    /**
     * Filled by loadProcessors; left as constructed when processorNames is null.
     */
    ProcessorGroup<WebStatemachineContext> processorGroup = new ProcessorGroup<>();
    /**
     * Every condition in it must hold; its list is replaced on each getCondition call.
     */
    AndConditionGroup<WebStatemachineContext> conditionGroup = new AndConditionGroup<>();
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

    /**
     * The returned condition matches when the request's "on" equals this transition's on, then
     * defers to the condition group, inverted when reverseCondition is set.
     */
    public ICondition<WebStatemachineContext> getCondition() {
        loadConditions();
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
                // Reads the outer transition's context, not the currentContext set on the returned
                // condition.
                String curOn = OnTransition.this.context.getRequest().getParameter("on");
                // Null equals null, so a transition whose on is empty or unset matches requests
                // that carry no "on" parameter.
                if(Objects.equals(curOn,OnTransition.this.on)){
                    if(conditionGroup == null){
                        return true;
                    }
                    conditionGroup.setContext(context);
                    if(isReverseCondition()){
                        return !conditionGroup.isTrue();
                    }else{
                        return conditionGroup.isTrue();
                    }
                }
                // Reached only when the two values differ, so this yields false.
                return Objects.equals(curOn,on);
            }

            // Inversion for this transition is handled through reverseCondition above, not here.
            public boolean isReverse() {
                return false;
            }
        };
    }

    public IProcessor<WebStatemachineContext> getProcessor() {
        loadProcessors();
        return processorGroup;
    }

    public void setProcessors(String processorNames) {
        this.processorNames = processorNames;
    }

    public void setConditions(String conditionsNames) {
        this.conditionNames = conditionsNames;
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
        // An empty string is stored as null so it pairs with a missing request parameter.
        if(Objects.equals("",on)) this.on = null;
    }

    private void loadProcessors(){
        if(this.processorNames == null) return;
        List<IProcessor<WebStatemachineContext>> processors = new ArrayList<>();
        // "a, b" yields beans "a" and "b" because each name is trimmed.
        for(String name:this.processorNames.split(",")){
            try {
                IProcessor<WebStatemachineContext> processor = SpringUtils.getBean(name.trim());
                processors.add(processor);
            }catch (Exception ex){
                // A missing or mistyped bean is logged by name and left out of the group.
                LogUtils.logStatemachine(name+"错误 bean加载错误");
            }
        }
        // Replaces the group's list, so beans are looked up again on each getProcessor call.
        this.processorGroup.setProcessors(processors);
    }

    private void loadConditions(){
        if(this.conditionNames == null) return;
        List<ICondition<WebStatemachineContext>> conditions = new ArrayList<>();
        for(String name:this.conditionNames.split(",")){
            try {
                ICondition<WebStatemachineContext> condition = SpringUtils.getBean(name.trim());
                conditions.add(condition);
            }catch (Exception ex){
                LogUtils.logStatemachine(name+"错误 bean加载错误");
            }
        }
        this.conditionGroup.setConditions(conditions);
    }
}
