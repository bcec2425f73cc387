/*
 * Holds a text prefix and an optional input expression, and prints the text, the :TEST INPUT:
 * marker, then the expression with no spaces between them; a given expression takes this node as
 * its parent.
 */
package com.miremex.ui;

import java.util.Set;

/**
 * This represents <code>":TEST INPUT:" input</code> expression.
 */
public class TestInputExpression extends TextExpressionBase {
	private final ExpressionNode expression;

	public TestInputExpression(int left, int top, String text, ExpressionNode expression) {
		super(left, top, text);
		this.expression = expression;
		if (expression != null) {
			expression.setParent(this);
		}
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append(this.text).append(":TEST INPUT:");
		if (expression != null) {
			expression.appendTo(done, text);
		}
	}
}
