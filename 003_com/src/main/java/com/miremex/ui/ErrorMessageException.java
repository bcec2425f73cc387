/*
 * AppException subclass created with no message or with a given one.
 */
package com.miremex.ui;

public class ErrorMessageException extends AppException {

    public ErrorMessageException() {
        super();
    }

    public ErrorMessageException(String message) {
        super(message);
    }
}
