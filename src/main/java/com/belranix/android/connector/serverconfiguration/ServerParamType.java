/*
 * Declares three parameter value types, with no fields or behaviour.
 */
package com.belranix.android.connector.serverconfiguration;

public enum ServerParamType {
    
    BOOLEAN,
    
    INTEGER,
    
    STRING
    
}
