/*
 * Expression node applying a UnaryOperator to one operand, which is made its child; each operator
 * supplies the symbol that is written.
 */
package com.miremex.ui;

import java.util.Set;

public final class UnaryExpression extends ExpressionNode {
	public static enum UnaryOperator {
		positive {
			@Override
			public String getSymbol() {
				return "+";
			}
		},
		negative {
			@Override
			public String getSymbol() {
				return "-";
			}
		},
		not {
			@Override
			public String getSymbol() {
				return ":NOT:";
			}
		};

		public abstract String getSymbol();
	}
	private final ExpressionNode operand;
	private final UnaryOperator operator;

	public UnaryExpression(int x, int y, ExpressionNode operand, UnaryOperator operator) {
		super(x, y);
		this.operand = operand;
		this.operator = operator;
		if (operand != null) {
			operand.setParent(this);
		}
	}

	public ExpressionNode getOperand() {
		return operand;
	}

	public UnaryOperator getOperator() {
		return operator;
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		// Writes the symbol and then the operand with no space, so negative over "x" gives "-x"
		// and not gives ":NOT:x"; the constructor accepts a null operand, but a null operand here
		// throws NullPointerException.
		appendable.append(operator.getSymbol());
		operand.appendTo(holder, appendable);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
