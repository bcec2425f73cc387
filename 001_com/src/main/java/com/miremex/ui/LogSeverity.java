package com.miremex.ui;

/**
 * How severe an entry of the conversion log is.
 */
public enum LogSeverity {
	FATAL_ERROR,
	ERROR,
	WARNING,
	MINOR_WARNING,
	INFO
}
