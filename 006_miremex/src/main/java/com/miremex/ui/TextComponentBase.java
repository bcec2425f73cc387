/*
 * Keeps a numeric literal's source text and writes it back unchanged, so a form such as "1e3"
 * survives the round trip.
 */
package com.miremex.ui;

import java.util.Set;

/**
 * A numeric literal, kept as written.
 */
public abstract class TextComponentBase extends ExpressionNode {
	protected final String text;

	public TextComponentBase(int x, int y, String text) {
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
