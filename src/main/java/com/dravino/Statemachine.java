package com.dravino;

import com.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runs one step per execute: the first transition, in configured order, that leaves the current
 * state and whose condition holds. Null and "" both mean the machine has not started.
 */
public class Statemachine<C extends StatemachineContextBase> {
    List<IState<C>> states = new ArrayList<>();
    List<ITransition<C>> transitions = new ArrayList<>();
    String curStateName;

    public void execute(C context) {
        String from = Objects.toString(context.getCurStateName(), "");
        for(ITransition<C> transition: transitions){
            if(!Objects.equals(Objects.toString(transition.getFrom(), ""), from)) continue;
            transition.setContext(context);
            ICondition<C> condition = transition.getCondition();
            condition.setContext(context);
            if(!condition.isTrue()) continue;

            LogUtils.logStatemachine(from + " -> " + transition.getTo());
            transition.getProcessor().execute(context);
            context.setCurStateName(transition.getTo());
            for(IState<C> state: states){
                if(Objects.equals(state.getName(), transition.getTo())){
                    state.setContext(context);
                    state.getEnterProcessor().execute(context);
                    break;
                }
            }
            // An end transition leaves no state, so the next request starts over.
            if(transition.isEnd()) context.setCurStateName(null);
            break;
        }
        curStateName = context.getCurStateName();
    }

    public String getCurStateName() {
        return curStateName;
    }

    public void setStates(List<IState<C>> states) {
        this.states = states;
    }

    public void setTransitions(List<ITransition<C>> transitions) {
        this.transitions = transitions;
    }
}
