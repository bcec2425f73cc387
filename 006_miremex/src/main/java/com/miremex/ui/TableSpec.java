package com.miremex.ui;

/**
 * A custom table of the footer (":TABLE name"); the import makes no chart of it and names the
 * footer line it starts at.
 */
public class TableSpec {
	private final String name;
	private final int line;

	TableSpec(String name, int line) {
		this.name = name;
		this.line = line;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}
}
