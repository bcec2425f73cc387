package com.miremex.ui;

import java.util.Set;

/**
 * The settings after the sketch section (///---\\\): kept as raw text, one setting per line.
 */
public class ViewFooter extends ViewElement {
	private final String text;

	public ViewFooter(int x, int y, String text) {
		super(x, y);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder appendable) {
		appendable.append(text);
	}
}
