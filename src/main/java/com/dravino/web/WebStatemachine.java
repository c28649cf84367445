/*
 * Binds the generic state machine to the web request context type.
 */
package com.dravino.web;

import com.dravino.Statemachine;

public class WebStatemachine extends Statemachine<WebStatemachineContext>{
}
