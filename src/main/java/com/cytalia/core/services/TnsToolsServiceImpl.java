/*
 * Groups helper operations for Oracle TNS entries: a JDBC connectivity test, normalising connect
 * descriptors, building plain and LDAP-based JDBC URLs, rendering FreeMarker connect templates and
 * reading an operator message from the config directory. getJdbcConnectString depends on
 * convertTnsValue. getUserMessage runs checkUserMessage first, which caches the message in this
 * instance together with the file's last-modified time, so the file is reread only when that time
 * changes.
 */
package com.cytalia.core.services;

import com.cytalia.core.Env;
import com.cytalia.core.domain.ConnectTemplInfo;
import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.TnsItem;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

@Service
public class TnsToolsServiceImpl extends AbstractService implements ITnsToolsService {

    static final Logger logger = LoggerFactory.getLogger(TnsToolsServiceImpl.class);
    /**
     * Fallback test account used by connectToOracle whenever dbTestUser or dbTestPassword is null.
     */
    static final String DB_TEST_USER = "testtnsnames";
    static final String DB_TEST_PASSWORD = "testtnsnames1";
    static final String DB_JDBC_PREFIX = "jdbc:oracle:thin:@";
    static final String DB_JDBC_CLASS = "oracle.jdbc.OracleDriver";
    static final String USER_MESSAGE_FILE = "tnsadmin.msg";

    String dbTestUser;
    String dbTestPassword;

    private long userMessageFileTS;
    private String userMessage;

    /**
     * Required injection: the context fails to start without a Configuration bean of this name.
     */
    @Autowired(required = true)
    @Qualifier("freemarkerTemplateConfiguration")
    private Configuration freemarkerTemplateConfiguration;

    public Configuration getFreemarkerTemplateConfiguration() {
        return freemarkerTemplateConfiguration;
    }

    public void setFreemarkerTemplateConfiguration(Configuration freemarkerTemplateConfiguration) {
        this.freemarkerTemplateConfiguration = freemarkerTemplateConfiguration;
    }

    public String getDbTestUser() {
        return dbTestUser;
    }

    public void setDbTestUser(String dbTestUser) {
        this.dbTestUser = dbTestUser;
    }

    public String getDbTestPassword() {
        return dbTestPassword;
    }

    public void setDbTestPassword(String dbTestPassword) {
        this.dbTestPassword = dbTestPassword;
    }

    /**
     * Returns false when checkAdmin flags that authentication is required, when the driver class
     * cannot be loaded, or when the connection fails for any reason other than ORA-01017. It
     * returns true when a connection opens.
     */
    @Override
    public boolean connectToOracle(String connectString) {
        Response<Void> response = new Response<Void>();
        checkAdmin(response);

        if (response.isRequiresAuth()) {
            return false;
        }

        Connection conn = null;

        try {
            Class.forName(DB_JDBC_CLASS);
        } catch (Exception e) {
            logger.error("Driver not found: " + DB_JDBC_CLASS);
            return false;
        }

        try {
            // DriverManager's login timeout is a JVM-wide setting, so this 15-second limit also
            // applies to other DriverManager connections in the process.
            DriverManager.setLoginTimeout(15);
            conn = DriverManager.getConnection(DB_JDBC_PREFIX + connectString, dbTestUser == null ? DB_TEST_USER
                    : dbTestUser, dbTestPassword == null ? DB_TEST_PASSWORD : dbTestPassword);
        } catch (Exception e) {
            logger.info("Connection test error: " + e.getMessage());
            if (e instanceof SQLException) {
                int errorCode = ((SQLException) e).getErrorCode();
                // ORA-01017 (invalid username/password) means the database itself was reached
                if (errorCode == 1017) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } finally {
            // Runs before any of the returns above, so an opened test connection is always closed;
            // errors on close are ignored.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

        return true;
    }

    @Override
    public String convertTnsValue(String value) {
        // Null becomes an empty string. Otherwise all whitespace, including line breaks, is
        // removed and the text is uppercased, e.g. "(description = (address=...))" becomes
        // "(DESCRIPTION=(ADDRESS=...))".
        if (value == null) {
            return "";
        }
        value = value.trim();
        value = value.replaceAll("[\\r\\n\\s]+", "");
        value = value.toUpperCase();

        return value;
    }

    @Override
    public String getJdbcConnectString(TnsItem item) {
        return DB_JDBC_PREFIX + convertTnsValue(item.getValue());
    }

    @Override
    public String getJdbcWithLdapConnectString(TnsItem item, String[] ldapServers) {
        if (item.getId() == null) {
            return "";
        }

        String[] parts = item.getId().split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append(DB_JDBC_PREFIX);

        for (int i = 0; i < ldapServers.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(ldapServers[i]);
            sb.append("/");

            // An id without a dot yields "?" after the first server and returns at once, so any
            // further servers are left out.
            if (parts.length < 2) {
                sb.append("?");
                return sb.toString();
            }

            for (int k = 0; k < parts.length; k++) {
                if (k == 0) {
                    sb.append(parts[k]);
                    sb.append(",cn=OracleContext");
                } else {
                    sb.append(",dc=");
                    sb.append(parts[k]);
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String getConnectTemplateString(ConnectTemplInfo connectTemplInfo) {
        try {
            // The template file name comes from the template type, and the model is the map from
            // toMap. Any failure, including a missing template, is logged and rethrown unchecked
            // with its cause attached.
            String templateName = connectTemplInfo.getConnectTemplType().getFileName();
            Template template = freemarkerTemplateConfiguration.getTemplate(templateName);
            if (template == null) {
                throw new RuntimeException("Template not found: " + templateName);
            }

            return FreeMarkerTemplateUtils.processTemplateIntoString(template, connectTemplInfo.toMap());
        } catch (Exception e) {
            logger.info("Cannot create template", e);
            throw new RuntimeException("Cannot create template", e);
        }
    }

    File getUserMessageFile() {
        return new File(Env.getConfigPath(), USER_MESSAGE_FILE);
    }

    void checkUserMessage() {
        File msgFile = getUserMessageFile();

        // A missing file clears the message but keeps the stored timestamp.
        if (!msgFile.exists()) {
            this.userMessage = null;
            return;
        }

        if (msgFile.lastModified() == userMessageFileTS) {
            return;
        }

        // The timestamp is stored before reading, so a file that fails to load is not retried
        // until its modification time changes again.
        userMessageFileTS = msgFile.lastModified();
        try {
            this.userMessage = FileUtils.readFileToString(msgFile, "UTF-8").trim();
        } catch (Exception e) {
            logger.warn("Cannot load user message from file");
            this.userMessage = null;
        }
    }

    @Override
    public String getUserMessage() {
        checkUserMessage();

        return this.userMessage;
    }

}
