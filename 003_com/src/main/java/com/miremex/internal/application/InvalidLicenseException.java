package com.miremex.internal.application;

/**
 * The licence found is not valid (or there is none, as when no dongle is plugged in).
 */
public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException() {
		super();
	}

	public InvalidLicenseException(final String message) {
		super(message);
	}
}
