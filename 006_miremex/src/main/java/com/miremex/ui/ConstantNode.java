/*
 * Leaf literal node: the text goes to the base class, and accept dispatches the visitor to this
 * type.
 */
package com.miremex.ui;

/**
 * Integer literal.
 */
public class ConstantNode extends TextComponentBase {
	public ConstantNode(int x, int y, String text) {
		super(x, y, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
