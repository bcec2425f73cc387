/*
 * Checked exception for application-level failures; its four constructors hand an optional message
 * and cause straight to Exception.
 */
package com.miremex.ui;

public class ApplicationException extends Exception {

    public ApplicationException() {
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
