/*
 * Combines conditions with logical AND: isTrue hands the group's own context to each member in
 * list order and returns at the first false one, so later members are neither given the context
 * nor evaluated.
 */
package com.dravino;

import java.util.ArrayList;
import java.util.List;

/**
 * True when every condition is true, so an empty group is true.
 */
public class AndConditionGroup<C> implements ICondition<C> {
    List<ICondition<C>> conditions = new ArrayList<>();
    C context;

    @Override
    public boolean isTrue() {
        for(ICondition<C> condition: conditions){
            condition.setContext(context);
            if(!condition.isTrue()) return false;
        }
        return true;
    }

    @Override
    public C getContext() {
        return context;
    }

    @Override
    public void setContext(C context) {
        this.context = context;
    }

    public void setConditions(List<ICondition<C>> conditions) {
        this.conditions = conditions;
    }
}
