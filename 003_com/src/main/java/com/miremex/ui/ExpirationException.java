package com.miremex.ui;

/**
 * The licence would be expired, or the signing key is.
 */
public class ExpirationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpirationException(String message) {
		super(message);
	}
}
