package com.miremex.ui;

import java.util.Set;

/**
 * A literal token that is not a number: a quoted string, :NA: or the '*' wildcard.
 */
public abstract class LabelComponentBase extends ExpressionNode {
	protected final String text;

	public LabelComponentBase(int x, int y, String text) {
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
