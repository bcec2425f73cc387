/*
 * Label component for a title, dispatched to ElementVisitor.visit(TitleComponent).
 */
package com.miremex.ui;

public class TitleComponent extends LabelComponentBase {
	public TitleComponent(int x, int y, String text) {
		super(x, y, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
