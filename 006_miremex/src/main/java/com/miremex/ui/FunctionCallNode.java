package com.miremex.ui;

import java.util.Set;

/**
 * An expression in parentheses.
 */
public class FunctionCallNode extends ExpressionNode {
	private final ExpressionNode expression;

	public FunctionCallNode(int x, int y, ExpressionNode expression) {
		super(x, y);
		this.expression = expression;
		expression.setParent(this);
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append('(');
		expression.appendTo(done, text);
		text.append(')');
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
