package com.miremex.serialization;

/**
 * A model file, or a file imported into a model, can't be read or written.
 */
public class SerializationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
