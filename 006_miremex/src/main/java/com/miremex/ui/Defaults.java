package com.miremex.ui;

/**
 * Names the import gives what the source names not.
 */
final class Defaults {
	/** What a stacked graph of the source becomes. */
	static final String DEFAULT_NAME = "stack chart";

	private Defaults() {
	}
}
