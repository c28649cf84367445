/*
 * Runs one request through a web state machine and returns the resulting model and view. The state
 * name arrives in the "curState" request parameter and leaves as a hidden form field in the model
 * attribute "viewstate", so a page that posts that form back resumes from that state. The
 * statemachine and context must both be set before getModelAndView is called.
 */
package com.solnevel.modelandviewproviders;

import com.common.utils.LogUtils;
import com.dravino.Statemachine;
import com.dravino.web.WebStatemachine;
import com.dravino.web.WebStatemachineContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

public class StatemachineModelAndViewProvider implements IModelAndViewProvider {
    private WebStatemachine statemachine;
    private WebStatemachineContext context;

    Map<String, String> params = new HashMap<>();

    public ModelAndView getModelAndView() {
        ModelAndView mav = new ModelAndView();
        // Set before execution so processors run by the machine can add model objects and a view
        // name.
        context.setModelAndView(mav);
        String curStateName = context.getRequest().getParameter("curState");
        context.setCurStateName(curStateName);
        LogUtils.logStatemachine("state="+curStateName);
        statemachine.execute(context);

        curStateName = statemachine.getCurStateName();
        // A null state renders as an empty value.
        curStateName = curStateName == null ? "" : curStateName;
        String html = String.format(
                 "<input name=\"curState\" value=\"%s\" type=\"hidden\" />"
                , HtmlUtils.htmlEscape(curStateName));
        mav.addObject("viewstate",html);
        LogUtils.logStatemachine("nextstate="+html);
        return mav;
    }

    public void setStatemachine(WebStatemachine statemachine) {
        this.statemachine = statemachine;
    }

    public Statemachine getStatemachine() {
        return statemachine;
    }

    public void setContext(WebStatemachineContext context) {
        this.context = context;
    }

    public WebStatemachineContext getContext() {
        return context;
    }
}
