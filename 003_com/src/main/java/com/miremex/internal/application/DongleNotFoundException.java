/*
 * Invalid-license error raised when the required dongle cannot be found.
 */
package com.miremex.internal.application;

public class DongleNotFoundException extends InvalidLicenseException {

	public DongleNotFoundException() {
		super();
	}
	
	public DongleNotFoundException(final String message) {
		super(message);
	}

}
