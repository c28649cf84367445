/*
 * Keeps the context handed to setContext for subclasses, which supply execute.
 */
package com.dravino;

public abstract class ProcessorBase<C> implements IProcessor<C> {
    protected C context;

    @Override
    public void setContext(C context) {
        this.context = context;
    }
}
