package com.miremex.actions.model;

/**
 * A model export that can't go on; its message is shown to the user.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}

	public ExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
