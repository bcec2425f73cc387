package com.miremex.ui;

/**
 * Left-hand side of a reality-check equation, holding its name.
 */
public abstract class TextExpressionBase extends GraphicNode {
	protected final String text;

	public TextExpressionBase(int x, int y, String text) {
		super(x, y);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
