/*
 * Line-ending styles a client can request through the "eol" parameter.
 */
package com.cytalia.core.servlets;

/**
 * Eol types
 * 
 */
public enum EolType {
    WINDOWS("windows"), UNIX("unix");

    String value;

    EolType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Exact, case-sensitive match on the lowercase value. Null, empty or unknown input gives null,
     * which callers treat as no explicit choice.
     */
    public static EolType getByValue(String value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        
        for (EolType eolType : values()) {
            if (value.equals(eolType.getValue())) {
                return eolType;
            }
        }
        
        return null;
        
    }
}
