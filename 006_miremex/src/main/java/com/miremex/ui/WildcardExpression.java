/*
 * A text element for the * wildcard that dispatches itself to visit(WildcardExpression) on any
 * element visitor.
 */
package com.miremex.ui;

/**
 * This represents '*' wildcard expression.
 */
public class WildcardExpression extends LabelComponentBase {
	public WildcardExpression(int left, int top, String text) {
		super(left, top, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
