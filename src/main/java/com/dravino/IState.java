/*
 * A named state whose enter processor runs, with the shared context, on arrival.
 */
package com.dravino;

public interface IState<C> {

    String getName();

    IProcessor<C> getEnterProcessor();

    C getContext();

    void setContext(C context);
}
