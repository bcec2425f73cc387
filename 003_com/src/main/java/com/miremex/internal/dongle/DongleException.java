/*
 * Base license-store error for all dongle operation failures, carrying a message.
 */
package com.miremex.internal.dongle;

public class DongleException extends com.miremex.ui.LicenseStoreException {
	
	private static final long serialVersionUID = -8435920834214948877L;
	
	public DongleException(String message) {
		super(message);
	}
}
