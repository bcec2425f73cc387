package com.miremex.actions.model;

/**
 * The cloud refused the request because the user is not logged in (HTTP 401).
 */
public class CloudLoginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CloudLoginException() {
	}
}
