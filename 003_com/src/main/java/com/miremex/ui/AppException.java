package com.miremex.ui;

/**
 * A failure of the application that is reported to the user by its message.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}
}
