package com.miremex.ui;

import java.util.Set;

/**
 * An interval test, such as (low, high] after :CROSSING: in reality checks: the expression pair in
 * the given opening and closing brackets.
 */
public class ArrayAccessNode extends ExpressionNode {
	private final String opening;
	private final String closing;
	private final ExpressionNode low;
	private final ExpressionNode high;

	public ArrayAccessNode(int x, int y, String opening, ExpressionNode low, ExpressionNode high, String closing) {
		super(x, y);
		this.opening = opening;
		this.low = low;
		this.high = high;
		this.closing = closing;
		if (low != null) {
			low.setParent(this);
		}
		if (high != null) {
			high.setParent(this);
		}
	}

	public String getOpening() {
		return opening;
	}

	public String getClosing() {
		return closing;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append(opening);
		if (low != null) {
			low.appendTo(done, text);
		}
		text.append(',');
		if (high != null) {
			high.appendTo(done, text);
		}
		text.append(closing);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
