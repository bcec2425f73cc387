package com.miremex.database;

/**
 * What an import does with a table of the model's database that has the name of an imported one.
 */
public enum TableConflictPolicy {
	OVERWRITE_TABLE("Overwrite the existing table"), //$NON-NLS-1$
	KEEP_TABLE("Keep the existing table, import under another name"); //$NON-NLS-1$

	private final String text;

	TableConflictPolicy(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
