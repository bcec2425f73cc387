package com.miremex.objectmodel.support;

/**
 * Thrown when an action would go beyond what the licence or the edition allows (no valid licence,
 * an element-count limit of the edition, a library restriction); the message says which.
 */
public class LimitationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LimitationException(String message) {
		super(message);
	}
}
