/*
 * Output forms a single connect string can be requested in, through the "type" parameter.
 */
package com.cytalia.core.servlets;

/**
 * Tns request types
 * 
 */
public enum TnsRequestType {
    RAW("raw"), JDBC("jdbc"), LDAP("ldap");

    String value;

    TnsRequestType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Unlike EolType, a null or empty value defaults to RAW and matching ignores case, so "JDBC"
     * works. An unknown value gives null, which TnsNamesServlet answers with 400.
     */
    public static TnsRequestType getByValue(String value) {
        if (value == null || "".equals(value)) {
            return RAW;
        }
        
        for (TnsRequestType requestType : values()) {
            if (value.equalsIgnoreCase(requestType.getValue())) {
                return requestType;
            }
        }
        
        return null;
        
    }
}
