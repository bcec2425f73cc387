package com.miremex.ui;

/**
 * A licence could not be requested: the dongle holds none, or the request was refused.
 */
public class LicenseRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseRequestException(String message) {
		super(message);
	}

	public LicenseRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
