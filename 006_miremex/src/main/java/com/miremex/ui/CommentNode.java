/*
 * Pairs a brace comment with the expression after it and makes itself that expression's parent.
 * appendTo writes the comment in braces right before the expression's text, as in {note}x; with a
 * null expression only the comment is written.
 */
package com.miremex.ui;

import java.util.Set;

/**
 * A {comment} inside an expression, kept with the expression it precedes.
 */
public class CommentNode extends ExpressionNode {
	private final String comment;
	private final ExpressionNode expression;

	public CommentNode(int x, int y, String comment, ExpressionNode expression) {
		super(x, y);
		this.comment = comment;
		this.expression = expression;
		if (expression != null) {
			expression.setParent(this);
		}
	}

	public String getComment() {
		return comment;
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append('{').append(comment).append('}');
		if (expression != null) {
			expression.appendTo(done, text);
		}
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
