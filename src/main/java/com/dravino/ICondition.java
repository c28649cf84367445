package com.dravino;

/**
 * A guard that is asked, with the context it was given, whether it holds.
 */
public interface ICondition<C> {

    C getContext();

    void setContext(C context);

    boolean isTrue();
}
