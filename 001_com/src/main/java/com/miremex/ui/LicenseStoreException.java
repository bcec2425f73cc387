package com.miremex.ui;

/**
 * A failure of the licence store the editor reads its licence from: the dongle (the dongle's failures are of this kind).
 */
public class LicenseStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseStoreException(String message) {
		super(message);
	}

	public LicenseStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
