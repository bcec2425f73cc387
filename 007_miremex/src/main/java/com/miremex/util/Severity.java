package com.miremex.util;

/**
 * How serious a {@link Status} is.
 */
public enum Severity {
	OK,
	INFO,
	ERROR,
	WARNING,
	CANCEL
}
