/*
 * Dongle failure subtype reported when a dongle has expired.
 */
package com.miremex.internal.dongle;

public class DongleExpiredException extends DongleException {
	
	private static final long serialVersionUID = 7666993316025074902L;

	public DongleExpiredException(String message) {
		super(message);
	}
}
