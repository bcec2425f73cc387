package com.miremex.ui;

/**
 * The password given for the signing key is too weak.
 */
public class WeakPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeakPasswordException(String message) {
		super(message);
	}
}
