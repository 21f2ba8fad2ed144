/*
 * At web app startup, picks the Spring profiles. The authentication profile comes from the
 * "authentication" setting in TnsProperties. A second profile selects the mock or LDAP TNS
 * repository from the TNSMOCK system property or environment variable. The result is written to
 * both spring.profiles.default and spring.profiles.active, so it only affects Spring environments
 * created after this listener runs.
 */
package com.cytalia.core.servlets;

import com.cytalia.core.TnsProperties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets active spring profile depending on the file parameters
 * 
 */
public class ActiveProfileListener implements ServletContextListener {
    private static final Logger logger = LoggerFactory.getLogger(ActiveProfileListener.class);

    /**
     * Maps the configured authentication value, matched by constant name, to the Spring profile
     * activated for it.
     */
    public enum AuthType {
        LOCAL("AuthLocal_File"), AD("AuthLDAP_AD"), LDAP("AuthLDAP_General");

        String springProfile;

        AuthType(String springProfile) {
            this.springProfile = springProfile;
        }

        public String getSpringProfile() {
            return springProfile;
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        AuthType authType = getAuthenticationType();
        if (authType == null) {
            authType = AuthType.LOCAL;
            logger.info("Using LOCAL user repository by default");
        }

        String profile = authType.getSpringProfile();

        String tnsMock = System.getProperty("TNSMOCK");
        String tnsMockEnv = System.getenv("TNSMOCK");

        // Only the exact lowercase "true" in either source enables the mock; e.g.
        // authentication=ad with TNSMOCK=true gives "AuthLDAP_AD,Tns_Mock".
        if ((tnsMock != null && "true".equals(tnsMock)) || (tnsMockEnv != null && "true".equals(tnsMockEnv))) {
            profile = profile.concat(",Tns_Mock");
            logger.info("Using TNS mock repository");
        } else {
            profile = profile.concat(",Tns_LDAP");
        }

        System.setProperty("spring.profiles.default", profile);
        System.setProperty("spring.profiles.active", profile);
        logger.info("Context initialized, profiles: {}", profile);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        logger.info("Context destroyed.");
    }

    AuthType getAuthenticationType() {
        TnsProperties tnsProperties = new TnsProperties();
        if (tnsProperties.exists()) {
            // A missing file or key means LOCAL. The value is matched ignoring case and
            // surrounding spaces, and an unknown value makes valueOf throw
            // IllegalArgumentException, which fails startup.
            String auth = tnsProperties.getProperty("authentication", "LOCAL").trim();
            return AuthType.valueOf(auth.toUpperCase());
        } else {
            return AuthType.LOCAL;
        }
    }

}
