package com.miremex.serialization;

/**
 * A model, library or settings document couldn't be read or written.
 */
public class SerializationException extends Exception {

	private static final long serialVersionUID = 1L;
}
