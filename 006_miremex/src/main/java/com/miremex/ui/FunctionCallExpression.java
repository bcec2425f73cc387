/*
 * Holds a node with up to three further operands and prints them as the first one followed by the
 * other three in brackets, separated by commas. Each non-null operand gets this element as its
 * parent.
 */
package com.miremex.ui;

import java.util.Set;

/**
 * Expression printed as {first} [{second},{third},{fourth}]
 */
public class FunctionCallExpression extends ViewElement {
	private final ExpressionNode first;
	private final ExpressionNode second;
	private final ExpressionNode third;
	private final ExpressionNode fourth;

	public FunctionCallExpression(int left, int top, ExpressionNode first, ExpressionNode second, ExpressionNode third, ExpressionNode fourth) {
		super(left, top);
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		if (first != null) {
			first.setParent(this);
		}
		if (second != null) {
			second.setParent(this);
		}
		if (third != null) {
			third.setParent(this);
		}
		if (fourth != null) {
			fourth.setParent(this);
		}
	}
	public ExpressionNode getFirst() {
		return first;
	}
	public ExpressionNode getSecond() {
		return second;
	}
	public ExpressionNode getThird() {
		return third;
	}
	public ExpressionNode getFourth() {
		return fourth;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		if (first != null) {
			first.appendTo(done, text);
		}
		// If any of the last three is present, both commas are always printed so empty slots stay
		// visible: with only third set to x, the text is a [,x,]. If all three are null, no
		// brackets are printed.
		if (second != null || third != null || fourth != null) {
			text.append(" [");
			if (second != null) {
				second.appendTo(done, text);
			}
			text.append(',');
			if (third != null) {
				third.appendTo(done, text);
			}
			text.append(',');
			if (fourth != null) {
				fourth.appendTo(done, text);
			}
			text.append(']');
		}
	}
}
