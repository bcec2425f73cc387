/*
 * Positioned label component holding a title, which dispatches itself to its visitor.
 */
package com.miremex.ui;

public class TitledNode extends LabelComponentBase {

	public TitledNode(int x, int y, String title) {
		super(x, y, title);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
