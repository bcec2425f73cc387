package com.miremex.actions.model;

/**
 * The cloud refused the request because the account's subscription has expired (HTTP 402).
 */
public class CloudExpirationDateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CloudExpirationDateException() {
	}
}
