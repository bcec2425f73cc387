/*
 * Holds one binary operator node of an expression tree, with its left and right operands, and
 * prints it as text with the operator's symbol between them. The constructor and setRight make
 * this node the parent of each non-null operand. A static table gives each of the thirteen
 * operators its printed form: or and and print as colon-wrapped keywords, and the rest print as
 * one- or two-character signs.
 */
package com.miremex.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents binary operators - 'or', 'and', '^', '=', '<>', '<', '>', '<=', '>=', '+', '-', '*', '/'.
 */
public class BinaryOperatorExpression extends ExpressionNode {
	public static enum Operator {
		or, and, pow, equals, notEquals, less, greater, lessEquals, greaterEquals, plus, minus, times, divide
	}
	/**
	 * Shared by all instances and filled once by the static initializer when the class loads.
	 */
	protected static final Map<BinaryOperatorExpression.Operator, String> symbols = new HashMap<BinaryOperatorExpression.Operator, String>();
	private final ExpressionNode left;
	/**
	 * Not final, because setRight can replace the right operand after construction.
	 */
	private ExpressionNode right;
	private final Operator operator;

	public BinaryOperatorExpression(int left, int top, ExpressionNode previous, ExpressionNode next, Operator type) {
		super(left, top);
		this.left = previous;
		this.right = next;
		this.operator = type;
		if (previous != null) {
			previous.setParent(this);
		}
		if (next != null) {
			next.setParent(this);
		}
	}

	public ExpressionNode getLeft() {
		return left;
	}

	public ExpressionNode getRight() {
		return right;
	}

	public void setRight(ExpressionNode right) {
		// The old operand's parent is cleared only while it still points here, so a node already
		// moved under another parent keeps that link.
		if (this.right != null && this.right.getParent() == this) {
			this.right.setParent((ViewElement)null);
		}
		this.right = right;
		if (right != null) {
			right.setParent(this);
		}
	}

	public Operator getOperator() {
		return operator;
	}

	public String getSymbol() {
		return symbols.get(operator);
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		// Prints left, a space, the symbol, a space, then right, for example a + b; no parentheses
		// are added around nested operators.
		left.appendTo(done, text);
		text.append(' ').append(symbols.get(operator)).append(' ');
		right.appendTo(done, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}

	static {
		symbols.put(Operator.or, ":OR:");
		symbols.put(Operator.and, ":AND:");
		symbols.put(Operator.pow, "^");
		symbols.put(Operator.equals, "=");
		symbols.put(Operator.notEquals, "<>");
		symbols.put(Operator.less, "<");
		symbols.put(Operator.greater, ">");
		symbols.put(Operator.lessEquals, "<=");
		symbols.put(Operator.greaterEquals, ">=");
		symbols.put(Operator.plus, "+");
		symbols.put(Operator.minus, "-");
		symbols.put(Operator.times, "*");
		symbols.put(Operator.divide, "/");
	}
}
