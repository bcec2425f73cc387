package com.miremex.util;

/**
 * How serious a {@link Status} is.
 */
public enum Severity {
	ERROR,
	WARNING
}
