package com.miremex.ui;

/**
 * A font as the sketch writes it ("name|size|style|color"): name, style bits (1 bold, 2 italic),
 * size and the underline and strikethrough marks. Name null and size 0 mean not given.
 */
public class FontSpec {
	private final String name;
	private final int style;
	private final int size;
	private final boolean underline;
	private final boolean strikethrough;

	public FontSpec(String name, int style, int size, boolean underline, boolean strikethrough) {
		this.name = name;
		this.style = style;
		this.size = size;
		this.underline = underline;
		this.strikethrough = strikethrough;
	}

	public String getName() {
		return name;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	public boolean isUnderline() {
		return underline;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}
}
