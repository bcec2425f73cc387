package com.miremex.ui;

public enum Severity {
	/**
	 * Internal error
	 */
	INTERNAL_ERROR,
	/**
	 * Error
	 */
	ERROR,
	/**
	 * Warning
	 */
	WARNING,
	/**
	 * Minor error
	 */
	MINOR
	;
}
