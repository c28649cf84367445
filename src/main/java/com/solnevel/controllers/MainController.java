/*
 * A catch-all Spring MVC entry point that leaves routing wholly to the list of matchers given
 * through setUrlMatchers; the controller holds no rules of its own, and with an empty list every
 * request ends in a 404.
 */
package com.solnevel.controllers;

import com.solnevel.modelandviewproviders.IModelAndViewProvider;
import com.solnevel.urlmatchers.IUrlMatcher;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Hands every request to the URL matchers, in order, and answers with the first provider's
 * ModelAndView.
 */
@Controller
public class MainController {

    /**
     * Order matters: a matcher earlier in the list that claims a URL hides every later one.
     */
    List<IUrlMatcher> urlMatchers = new ArrayList<>();

    @RequestMapping("/**")
    public ModelAndView handle(HttpServletRequest request, HttpServletResponse response,
                               RedirectAttributes redirectAttributes) {
        for(IUrlMatcher urlMatcher: urlMatchers){
            // A null provider means this matcher does not claim the request.
            IModelAndViewProvider provider = urlMatcher.matchUrl(request, response, redirectAttributes);
            if(provider != null) return provider.getModelAndView();
        }
        // Spring turns this exception into a 404 Not Found response.
        throw new ResponseStatusException(HttpStatus.NOT_FOUND);
    }

    public void setUrlMatchers(List<IUrlMatcher> urlMatchers) {
        this.urlMatchers = urlMatchers;
    }
}
