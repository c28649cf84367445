/*
 * A guarded edge between state names; its processor runs when the condition holds.
 */
package com.dravino;

public interface ITransition<C> {

    String getFrom();

    String getTo();

    boolean isEnd();

    ICondition<C> getCondition();

    IProcessor<C> getProcessor();

    C getContext();

    void setContext(C context);
}
