package com.miremex.ui;

/**
 * The options of the library export page, by the ids its composite keeps them under.
 */
public final class ExportOptions {

	/** Externalize the library's labels into a bundle. */
	public static final int EXTERNALIZE = 0;
	/** Generate the library's javadoc. */
	public static final int JAVADOC = 1;

	private ExportOptions() {
	}
}
