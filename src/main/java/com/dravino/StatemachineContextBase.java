/*
 * Holds the current state name, which Statemachine reads before each step and updates after it.
 */
package com.dravino;

public class StatemachineContextBase {
    protected String curStateName;

    public String getCurStateName() {
        return curStateName;
    }

    public void setCurStateName(String curStateName) {
        this.curStateName = curStateName;
    }
}
