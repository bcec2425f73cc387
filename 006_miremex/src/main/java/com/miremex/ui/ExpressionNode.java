/*
 * Base for positioned view elements that an ElementVisitor can dispatch on.
 */
package com.miremex.ui;

public abstract class ExpressionNode extends ViewElement {
	public ExpressionNode(int x, int y) {
		super(x, y);
	}

	public abstract void accept(ElementVisitor visitor);
}
