/*
 * Text expression linking an optional condition to an optional consequent, each made a child when
 * present.
 */
package com.miremex.ui;

import java.util.Set;

public class ImpliesExpression extends TextExpressionBase {
	public ImpliesExpression(int x, int y, String text, ExpressionNode condition, ExpressionNode consequent) {
		super(x, y, text);
		this.condition = condition;
		if (condition != null) {
			condition.setParent(this);
		}
		this.consequent = consequent;
		if (consequent != null) {
			consequent.setParent(this);
		}
	}

	private final ExpressionNode condition;
	private final ExpressionNode consequent;

	public ExpressionNode getCondition() {
		return condition;
	}

	public ExpressionNode getConsequent() {
		return consequent;
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		// The text and both markers are always written even if a part is null, so text "T" with
		// only condition "c" gives "T:THE CONDITION:c:IMPLIES:".
		appendable.append(text).append(":THE CONDITION:");
		if (condition != null) {
			condition.appendTo(holder, appendable);
		}
		appendable.append(":IMPLIES:");
		if (consequent != null) {
			consequent.appendTo(holder, appendable);
		}
	}

}
