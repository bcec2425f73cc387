package com.miremex.internal.lm.xml;

/**
 * An object could not be turned into its stored (XML) form.
 */
public class PersistenceServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceServiceException() {
		super();
	}

	public PersistenceServiceException(Throwable cause) {
		super(cause);
	}
}
