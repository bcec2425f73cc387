/*
 * Holds the error number and text shared by license server responses; hasError looks only at
 * errno.
 */
package com.miremex.internal.application.licenseserver;

/**
* Parent class for responses with error attributes
*/
public class Error {
    protected String errno;
    protected String error;
    
    /**
     * A response with error text but a null errno still reports no error.
     */
    public boolean hasError() {
        if (errno != null) {
            return true;
        }
        return false;
    }

    public String getErrno() {
        return errno;
    }
    
    public String getError() {
        return error;
    }
    
    @Override
    public String toString() {
        return String.format("errno: %s, error: %s", errno, error);
    }    
}
