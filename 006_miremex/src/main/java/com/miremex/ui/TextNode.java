/*
 * Text component that dispatches itself to ElementVisitor.visit(TextNode).
 */
package com.miremex.ui;

public class TextNode extends TextComponentBase {
	public TextNode(int x, int y, String text) {
		super(x, y, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
