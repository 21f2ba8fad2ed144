/*
 * Base class for the servlets here, giving them blank-as-null parameter access, a line-ending
 * choice per request and the Spring root web context.
 */
package com.cytalia.core.servlets;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Abstract servlet class
 * 
 */
public abstract class AbstractServlet extends HttpServlet {
    static final Logger logger = LoggerFactory.getLogger(AbstractServlet.class);

    private static final long serialVersionUID = 1L;

    /**
     * Try to detect if request is from linux browser 
     */
    public boolean isLinuxBrowser(ServletRequest request) {
        // An explicit "eol" parameter wins: "unix" means Unix line ends and "windows" does not.
        // Any other or missing value falls back to checking the User-Agent for "linux" in any
        // case, and a missing header counts as not Linux. The cast assumes an HTTP request.
        EolType eolType = EolType.getByValue(getParameter(request, "eol"));
        String userAgent = ((HttpServletRequest) request).getHeader("User-Agent");
        
        boolean isLinux;
        if (eolType != null) {
            isLinux = eolType == EolType.UNIX;
        } else {
            if (userAgent == null) {
                isLinux = false;
            } else {
                isLinux = userAgent.toUpperCase().contains("LINUX");
            }
        }
        
        logger.info("Getting tnsnames.ora, agent={}, isLinux={}", userAgent, isLinux);
        
        return isLinux;
    }

    /**
     * Gets request parameter by name, trimmes. If not found, returns null 
     */
    public String getParameter(ServletRequest request, String paramName) {
        String value = request.getParameter(paramName);
        if (value == null) {
            return null;
        }

        // A value of only whitespace is therefore treated the same as an absent parameter.
        value = value.trim();
        return (value.length() == 0) ? null : value;
    }

    /** 
     * Returns spring ApplicationContext 
     */
    public WebApplicationContext getApplicationContext() {
        // WebApplicationContextUtils returns null when no root context has been loaded.
        return WebApplicationContextUtils.getWebApplicationContext(getServletContext());
    }

}
