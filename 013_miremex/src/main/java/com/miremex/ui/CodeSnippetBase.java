package com.miremex.ui;

/**
 * Base of the holders of fixed code snippets written into generated classes; a subclass builds
 * its snippets with its own line separator.
 */
public abstract class CodeSnippetBase {

	/**
	 * @return the line separator the snippets are built with
	 */
	protected abstract String lineSeparator();
}
