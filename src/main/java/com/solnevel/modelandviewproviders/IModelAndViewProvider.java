/*
 * Builds the Spring ModelAndView that MainController returns for a claimed request.
 */
package com.solnevel.modelandviewproviders;

import org.springframework.web.servlet.ModelAndView;

public interface IModelAndViewProvider {

    ModelAndView getModelAndView();
}
