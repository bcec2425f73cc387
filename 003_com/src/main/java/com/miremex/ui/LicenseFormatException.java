package com.miremex.ui;

/**
 * The licence content can't be put into a licence: a field is missing or malformed.
 */
public class LicenseFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseFormatException(String message) {
		super(message);
	}
}
