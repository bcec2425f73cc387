package com.miremex.util;

/**
 * A message of the code generator about the model, with its severity; the message is formatted from
 * a pattern and arguments as by {@link String#format}.
 */
public class Status {

	private final Severity severity;
	private final String message;

	public Status(Severity severity, String format, Object... args) {
		this.severity = severity;
		this.message = Logger.formatSafe(format, args);
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return severity + ": " + message; //$NON-NLS-1$
	}
}
