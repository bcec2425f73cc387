package com.miremex.actions.model;

/**
 * The cloud doesn't offer the API version this client speaks (HTTP 404 on the versioned API).
 */
public class UnsupportedCloudAPIVersionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedCloudAPIVersionException() {
	}
}
