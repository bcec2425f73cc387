/*
 * Expression node for a text literal that carries a negation flag.
 */
package com.miremex.ui;

import java.util.Set;

public class TextLiteral extends ExpressionNode {
	private final String text;
	private final boolean negated;

	public TextLiteral(int x, int y, String text, boolean negated) {
		super(x, y);
		this.text = text;
		this.negated = negated;
	}

	public String getText() {
		return text;
	}

	public boolean isNegated() {
		return negated;
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		// A negated literal is written with a trailing '!', so text "a" gives "a!".
		appendable.append(text);
		if (negated) {
			appendable.append('!');
		}
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
