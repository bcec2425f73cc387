package com.miremex.ui;

/**
 * A failure of the SenseLock dongle or of a command run on it.
 */
public class DongleException extends Exception {

	private static final long serialVersionUID = 1L;

	public DongleException(String message) {
		super(message);
	}
}
