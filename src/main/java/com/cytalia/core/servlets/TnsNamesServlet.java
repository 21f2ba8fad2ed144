/*
 * Answers tnsnames requests from the Spring bean "tnsNamesCacheService". With neither id nor code
 * it returns the whole tnsnames.ora text, with line endings chosen by isLinuxBrowser. Otherwise it
 * returns one connect string for the given id or code, in the form chosen by the type parameter. A
 * fixed demo entry answers when the cache has nothing for it, and any remaining null answer
 * becomes the text "NOT_FOUND".
 */
package com.cytalia.core.servlets;

import com.cytalia.core.Utils;
import com.cytalia.core.services.ITnsNamesCacheService;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Response with tnsnames.ora contents or a single connect string
 * 
 */
public class TnsNamesServlet extends AbstractServlet {

    private static final long serialVersionUID = 7357102293382352732L;

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        try {
            res.setContentType("text/plain; charset=\"utf-8\"");

            String id = getParameter(req, "id");
            String code = getParameter(req, "code");
            String type = getParameter(req, "type");

            // The bean is looked up from the root context on every request.
            ITnsNamesCacheService tnsNamesCacheService = (ITnsNamesCacheService) getApplicationContext().getBean(
                    "tnsNamesCacheService");
            TnsRequestType tnsRequestType = TnsRequestType.getByValue(type);

            String resultString = null;
            boolean linuxNewLines = isLinuxBrowser(req);

            // The type is checked only on the other branch, so an unknown type with no id or code
            // still returns the full file.
            if (id == null && code == null) {
                resultString = tnsNamesCacheService.getFileData(true, linuxNewLines);
            } else {
                boolean demoQuery = isDemoQuery(id, code);
                // A missing type has already defaulted to RAW, so this 400 follows only an
                // unrecognised non-empty value.
                if (tnsRequestType == null) {
                    ((HttpServletResponse) res).sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown type");
                    return;
                }

                switch (tnsRequestType) {
                case RAW:
                    resultString = tnsNamesCacheService.getRawConnectString(id, code);
                    // The demo fallback applies only when the cache returns null, so a real entry
                    // with the same name takes precedence.
                    if (resultString == null && demoQuery) {
                        resultString = getDemoRawConnectString(id, code);
                    }
                    break;
                case JDBC:
                    resultString = tnsNamesCacheService.getJdbcConnectString(id, code);
                    if (resultString == null && demoQuery) {
                        resultString = getDemoJdbcConnectString(id, code);
                    }
                    break;
                case LDAP:
                    resultString = tnsNamesCacheService.getJdbcWithLdapConnectString(id, code);
                    if (resultString == null && demoQuery) {
                        resultString = getDemoJdbcWithLdapConnectString(id, code);
                    }
                    break;
                }
            }

            ServletOutputStream outStream = res.getOutputStream();
            // Covers a cache miss outside the demo names as well as a null returned for the full
            // file.
            if (resultString == null) {
                resultString = "NOT_FOUND";
            }

            byte[] resultBytes = Utils.getBytes(resultString);

            IOUtils.copy(new ByteArrayInputStream(resultBytes), outStream);

        } catch (Exception e) {
            logger.error("Cannot copy tnsnames.ora", e);
            if (!res.isCommitted()) {
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * True when code is "MYDB" or id is "mydb.example.com", both ignoring case; either one is
     * enough, whatever the other argument holds.
     */
    private boolean isDemoQuery(String id, String code) {
        if ("MYDB".equalsIgnoreCase(code) || "mydb.example.com".equalsIgnoreCase(id)) {
            return true;
        }

        return false;
    }

    /**
     * Arguments are ignored: every demo query gets the same fixed sample, in the raw, JDBC or LDAP
     * form of its method.
     */
    private String getDemoRawConnectString(String id, String code) {
        return "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=myhost.example.com)(PORT=1521))"
                + "(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=MYDB)))";
    }

    private String getDemoJdbcConnectString(String id, String code) {
        return "jdbc:oracle:thin:@"
                + "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=myhost.example.com)(PORT=1521))"
                + "(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=MYDB)))";
    }

    private String getDemoJdbcWithLdapConnectString(String id, String code) {
        return "jdbc:oracle:thin:@ldap://myldap.example.com:389/MYDB,cn=OracleContext,dc=example,dc=com";
    }
}
