package com.miremex.ui;

/**
 * The licence server refused a licence or could not be reached.
 */
public class LicenseServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseServerException(String message) {
		super(message);
	}

	public LicenseServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
