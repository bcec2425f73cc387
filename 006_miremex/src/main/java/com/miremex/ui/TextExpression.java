/*
 * Expression node holding raw text that appendTo writes unchanged; null text appends "null".
 */
package com.miremex.ui;

import java.util.Set;

public class TextExpression extends ExpressionNode {
	private final String text;

	public TextExpression(int x, int y, String text) {
		super(x, y);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		appendable.append(text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
