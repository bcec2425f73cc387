package com.miremex.ui;

/**
 * The newer table editor's names of its texts, which {@link ButtonTexts} holds.
 */
public final class db {

	/** the message of a table with no columns, its name as the argument */
	public static String hlk = ButtonTexts.noColumnsMessage;

	/** the text of the button that adds a column */
	public static String c = ButtonTexts.addColumnText;

	private db() {
	}
}
