package com.dravino;

/**
 * A unit of work run by a transition or on entering a state.
 */
public interface IProcessor<C> {

    void execute(C context);

    void setContext(C context);
}
