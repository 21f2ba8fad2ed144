/*
 * Runs once at web app startup. It calls CMSUtils.registerProvider, then aborts deployment with a
 * RuntimeException when TnsProperties reports that its configuration cannot be found. Shutdown
 * does nothing.
 */
package com.cytalia.core.servlets;

import com.cytalia.core.CMSUtils;
import com.cytalia.core.TnsProperties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lifecycle listener. Runs on app startup/shutdown.
 * 
 */
public class AppLifeCycleListener implements ServletContextListener {
    private static final Logger log = LoggerFactory.getLogger(AppLifeCycleListener.class);

    @Override
    public void contextInitialized(ServletContextEvent event) {

        // Runs before the configuration check, so it happens even when startup then fails.
        CMSUtils.registerProvider();

        if (!new TnsProperties().exists()) {
            log.error("tnsadmin.conf path cannot be detected.");
            throw new RuntimeException("tnsadmin.conf path cannot be detected.");
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }
}
