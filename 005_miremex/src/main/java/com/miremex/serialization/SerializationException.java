package com.miremex.serialization;

/**
 * A model file, or a file imported into a model, can't be read or written.
 */
public class SerializationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** 1: the file is not a model file of this format (an older loader may read it) */
	private final int type;
	/** the format version the file records, if it records one */
	private final ALPVersion alpVersion;

	public SerializationException(String message) {
		this(message, 0, null);
	}

	public SerializationException(String message, int type, ALPVersion alpVersion) {
		super(message);
		this.type = type;
		this.alpVersion = alpVersion;
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
		this.type = 0;
		this.alpVersion = null;
	}

	public int getType() {
		return type;
	}

	public ALPVersion getAlpVersion() {
		return alpVersion;
	}
}
