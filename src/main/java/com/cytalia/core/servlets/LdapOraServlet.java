/*
 * Streams the ldap.ora file from the config directory as UTF-8 plain text, with line endings
 * adjusted for the client. When the file is absent or blank, it sends a marker text instead.
 */
package com.cytalia.core.servlets;

import com.cytalia.core.Env;
import com.cytalia.core.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Response with ldap.ora contents
 * 
 */
public class LdapOraServlet extends AbstractServlet {

    private static final long serialVersionUID = -2496466608163919527L;

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {

        try {
            String fileName = new File(Env.getConfigPath(), "ldap.ora").getAbsolutePath();
            String content = null;
            boolean linuxNewLines = isLinuxBrowser(req);

            File ldapOraFile = new File(fileName);
            if (ldapOraFile.exists()) {
                // The bytes are decoded with the JVM default charset and later re-encoded as
                // UTF-8; a file holding only whitespace counts as empty.
                content = new String(FileUtils.readFileToByteArray(ldapOraFile));

                if (content.trim().length() == 0) {
                    content = "LDAP_ORA__IS_EMPTY";
                } else {
                    content = Utils.fixLineEnds(content, linuxNewLines);
                }

            } else {
                content = "LDAP_ORA_NOT_CONFIGURED";
            }

            res.setContentType("text/plain; charset=\"utf-8\"");
            ServletOutputStream outStream = res.getOutputStream();

            IOUtils.copy(new ByteArrayInputStream(content.getBytes("UTF-8")), outStream);

        } catch (Exception e) {
            logger.error("Cannot copy ldap.ora: " + e.getMessage());
            // Once the response is committed its status can no longer change, so the 500 is sent
            // only before any output has gone out; otherwise the error is only logged.
            if (!res.isCommitted()) {
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
