/*
 * Maps the request path, minus the context path, to the name of a state-machine bean and returns a
 * fresh provider wired to that bean and to a new context for this request and response. Unknown
 * paths throw. The license check keeps one manager per web application as a servlet-context
 * attribute.
 */
package com.solnevel.urlmatchers;

import com.common.utils.LogUtils;
import com.common.utils.SpringUtils;
import com.license.LicenseManager;
import com.solnevel.modelandviewproviders.IModelAndViewProvider;
import com.solnevel.modelandviewproviders.StatemachineModelAndViewProvider;
import com.dravino.web.WebStatemachineContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.mvc.support.RedirectAttributes;

public class StatemachineUrlMatcher implements IUrlMatcher {

    Map<String,String> urlStatemachineMap = new HashMap<>();

    /**
     * Builds and verifies the manager from WEB-INF/license.xml on first use, stores it in the
     * servlet context, then asks it through tick on every call whether the license is still valid.
     */
    private boolean verifyLicense(HttpServletRequest request){
        if(request.getServletContext().getAttribute("licenseManager") == null){
            LicenseManager licenseManager = new LicenseManager();
            String path = request.getRealPath("/WEB-INF/license.xml");
            licenseManager.loadLicenseFormWebXml(new File(path));
            licenseManager.VerifyLicense();
            request.getServletContext().setAttribute("licenseManager",licenseManager);
        }

        LicenseManager licenseManager = (LicenseManager)request.getServletContext().getAttribute("licenseManager");
        if(licenseManager == null) return false;
        boolean isValid = licenseManager.tick();
        // An invalid license is logged and reported as false.
        if(isValid == false){
            LogUtils.logException("授权无效",null);
        }
        return isValid;
    }

    public IModelAndViewProvider matchUrl(
            HttpServletRequest request,
            HttpServletResponse response,
            RedirectAttributes redirectAttributes
    ) {

        WebStatemachineContext context = new WebStatemachineContext(request,response);
        StatemachineModelAndViewProvider mavProvider = new StatemachineModelAndViewProvider();
        // With context path "/app" and URI "/app/order", url becomes "/order".
        String url = request.getRequestURI().substring(request.getContextPath().length());
        LogUtils.logUrlMatcher(url);
        if(urlStatemachineMap.containsKey(url)){
            // The map value is a bean name, resolved through Spring on every request.
            mavProvider.setStatemachine(SpringUtils.getBean(urlStatemachineMap.get(url)));
            mavProvider.setContext(context);
            return mavProvider;
        }else{
            // A path missing from the map raises a runtime exception rather than returning null.
            throw new RuntimeException("无此url对应的statemachine");
        }
    }

    public Map<String, String> getUrlStatemachineMap() {
        return urlStatemachineMap;
    }

    public void setUrlStatemachineMap(Map<String, String> urlStatemachineMap) {
        this.urlStatemachineMap = urlStatemachineMap;
    }
}
