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
	MINOR,
	/**
	 * Information, such as a name changed on import
	 */
	INFO,
	/**
	 * Note, such as a layout adjusted on import
	 */
	NOTE
	;
}
