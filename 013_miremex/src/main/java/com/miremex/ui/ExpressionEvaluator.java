/*
 * Evaluates a small Java-syntax expression to a double. The text is parsed into a JDT syntax tree,
 * and this visitor computes values bottom-up in its endVisit handlers, storing each node's number
 * or boolean in two maps keyed by node. A parent reads its children's entries, so a node whose
 * children have no entry gets none either, and the gap carries up to the root. Supported forms are
 * number literals, PI, Math.PI, toRadians, parentheses, the ternary operator, + - * / %,
 * comparisons, && and ||, and unary minus, plus and not.
 */
package com.miremex.ui;

import com.miremex.util.CodeParsingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

public class ExpressionEvaluator
	extends ASTVisitor {
	private final Map<Expression, Double> numericValues = new HashMap<Expression, Double>();
	private final Map<Expression, Boolean> booleanValues = new HashMap<Expression, Boolean>();

	/**
	 * Throws IllegalArgumentException in two cases. The first is when parsing or visiting fails,
	 * and the cause is attached. The second is when the root gets no numeric value, e.g. x + 1,
	 * because x has none, or 1 < 2, because its root holds only a boolean.
	 */
	public double evaluate(String expression) {
		ASTNode root;
		try {
			root = CodeParsingUtils.parseASTForJava(1, expression);
			numericValues.clear();
			root.accept(this);
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Non-numeric or unsupported expression: " + expression, ex);
		}

		Double value = numericValues.get(root);
		if (value == null)
			throw new IllegalArgumentException("Non-numeric or unsupported expression: " + expression);

		return value;
	}

	@Override
	public void endVisit(NumberLiteral node) {
		// Parses the literal's source token, and all arithmetic is done in double, so 7 / 2 gives
		// 3.5 rather than Java's integer 3. A token that Double.parseDouble rejects, such as 10L
		// or 0x1F, throws NumberFormatException, which evaluate wraps.
		numericValues.put(node, Double.parseDouble(node.getToken()));
	}

	@Override
	public void endVisit(SimpleName node) {
		// Accepts a bare PI. The PI name inside a qualified Math.PI also gets an entry here, but
		// the enclosing node does not read it.
		if ("PI".equals(node.getIdentifier()))
			numericValues.put(node, Math.PI);
	}

	@Override
	public void endVisit(QualifiedName node) {
		if ("Math".equals(node.getQualifier().toString()) && "PI".equals(node.getName().getIdentifier()))
			numericValues.put(node, Math.PI);
	}

	/**
	 * Handles the field-access form of Math.PI, where the receiver is the simple name Math.
	 */
	@Override
	public void endVisit(FieldAccess node) {
		Expression exp = node.getExpression();
		if (exp instanceof SimpleName && "Math".equals(((SimpleName) exp).getIdentifier())
			&& "PI".equals(node.getName().getIdentifier()))
			numericValues.put(node, Math.PI);
	}

	@Override
	public void endVisit(ParenthesizedExpression node) {
		// Copies both kinds of value so parentheses are transparent, e.g. (1 < 2) stays boolean
		// for a surrounding && or ?:.
		Expression res = node.getExpression();
		Double val = numericValues.get(res);
		if (val != null)
			numericValues.put(node, val);
		Boolean boolVal = booleanValues.get(res);
		if (boolVal != null)
			booleanValues.put(node, boolVal);
	}

	@Override
	public void endVisit(ConditionalExpression node) {
		// Needs numbers in both branches and a boolean condition, so both branches must be
		// evaluable even though one is discarded. For example, 2 > 1 ? 10 : 20 gives 10, while a
		// branch with no value leaves this node unset.
		Double val1 = numericValues.get(node.getThenExpression());
		Double val2 = numericValues.get(node.getElseExpression());
		Boolean cond = booleanValues.get(node.getExpression());

		if (val1 == null || val2 == null || cond == null)
			return;

		if (cond == true)
			numericValues.put(node, val1);
		else
			numericValues.put(node, val2);
	}

	@Override
	public void endVisit(InfixExpression node) {
		// Operators in neither list, such as << or &, fall to the boolean branch. With numeric
		// operands that branch finds no booleans and leaves the node unset.
		boolean isComparison = comparisonOperators.contains(node.getOperator());
		boolean isArithmetic = arithmeticOperators.contains(node.getOperator());
		if (isArithmetic || isComparison) {
			Double left = numericValues.get(node.getLeftOperand());
			Double right = numericValues.get(node.getRightOperand());

			if (left == null || right == null)
				return;

			if (isComparison) {
				boolean result = compareNumbers(node.getOperator(), left, right);
				booleanValues.put(node, result);
			}
			else {
				double result = applyArithmetic(node.getOperator(), left, right);

				// Extended operands hold further operands of the same operator and are applied
				// left to right, so 1 - 2 - 3 becomes (1 - 2) - 3 = -4.
				for (Object o : node.extendedOperands()) {
					Expression e = (Expression) o;
					Double val = numericValues.get(e);
					if (val == null)
						return;
					result = applyArithmetic(node.getOperator(), result, val);
				}

				numericValues.put(node, result);
			}
		}
		else { // can be boolean operator
			// Booleans come only from comparisons, because true and false literals get no entry.
			// An & or | between two comparisons reaches applyLogical and throws.
			Boolean left = booleanValues.get(node.getLeftOperand());
			Boolean right = booleanValues.get(node.getRightOperand());
			if (left == null || right == null)
				return;

			boolean result = applyLogical(node.getOperator(), left, right);
			for (Object o : node.extendedOperands()) {
				Expression e = (Expression) o;
				Boolean val = booleanValues.get(e);
				if (val == null)
					return;
				result = applyLogical(node.getOperator(), result, val);
			}

			booleanValues.put(node, result);
		}
	}

	@Override
	public void endVisit(PrefixExpression node) {
		Expression operand = node.getOperand();
		// A ! on a numeric operand finds no boolean and sets nothing.
		if (node.getOperator() == PrefixExpression.Operator.NOT) {
			Boolean value = booleanValues.get(operand);
			if (value != null)
				booleanValues.put(node, !value);
		}
		else {
			Double val = numericValues.get(operand);
			if (val == null)
				return;
			// A numeric operand under any other prefix operator, e.g. ~1, throws here, and
			// evaluate wraps the exception.
			PrefixExpression.Operator op = node.getOperator();
			if (op == PrefixExpression.Operator.MINUS)
				numericValues.put(node, -val);
			else if (op == PrefixExpression.Operator.PLUS)
				numericValues.put(node, val);
			else
				throw new IllegalArgumentException("Unsupported operator: " + op);
		}
	}

	@Override
	public void endVisit(MethodInvocation node) {
		// Matches any one-argument call named toRadians, whatever its receiver, so
		// Math.toRadians(180) gives about 3.14159.
		if ("toRadians".equals(node.getName().getIdentifier()) && node.arguments().size() == 1) {
			Expression arg = (Expression) node.arguments().get(0);
			Double val = numericValues.get(arg);
			if (val != null)
				numericValues.put(node, Math.toRadians(val));
		}
	}

	/**
	 * Plain double arithmetic: division by zero yields Infinity or NaN instead of failing. The
	 * result of % keeps the sign of the left operand, e.g. -7 % 3 = -1.
	 */
	private double applyArithmetic(InfixExpression.Operator operator, double left, double right) {
		if (operator == InfixExpression.Operator.PLUS)
			return left + right;
		else if (operator == InfixExpression.Operator.MINUS)
			return left - right;
		else if (operator == InfixExpression.Operator.TIMES)
			return left * right;
		else if (operator == InfixExpression.Operator.DIVIDE)
			return left / right;
		else if (operator == InfixExpression.Operator.REMAINDER)
			return left % right;
		else
			throw new IllegalArgumentException("Unsupported operator: " + operator);
	}

	/**
	 * EQUALS and NOT_EQUALS compare doubles exactly, so 0.1 + 0.2 == 0.3 evaluates to false.
	 */
	private boolean compareNumbers(InfixExpression.Operator operator, double left, double right) {
		if (operator == InfixExpression.Operator.GREATER)
			return left > right ? true : false;
		else if (operator == InfixExpression.Operator.GREATER_EQUALS)
			return left >= right ? true : false;
		else if (operator == InfixExpression.Operator.LESS)
			return left < right ? true : false;
		else if (operator == InfixExpression.Operator.LESS_EQUALS)
			return left <= right ? true : false;
		else if (operator == InfixExpression.Operator.EQUALS)
			return left == right ? true : false;
		else if (operator == InfixExpression.Operator.NOT_EQUALS)
			return left != right ? true : false;
		else
			throw new IllegalArgumentException("Unsupported operator: " + operator);
	}

	private boolean applyLogical(InfixExpression.Operator operator, boolean left, boolean right) {
		if (operator == InfixExpression.Operator.CONDITIONAL_OR)
			return left || right ? true : false;
		else if (operator == InfixExpression.Operator.CONDITIONAL_AND)
			return left && right ? true : false;
		else
			throw new IllegalArgumentException("Unsupported operator: " + operator);
	}

	/**
	 * Membership lists that endVisit(InfixExpression) uses to choose the numeric or boolean path.
	 * They are filled once, by the static block below.
	 */
	private static List<InfixExpression.Operator> arithmeticOperators = new ArrayList<InfixExpression.Operator>();
	private static List<InfixExpression.Operator> comparisonOperators = new ArrayList<InfixExpression.Operator>();

	static {
		arithmeticOperators.add(InfixExpression.Operator.PLUS);
		arithmeticOperators.add(InfixExpression.Operator.MINUS);
		arithmeticOperators.add(InfixExpression.Operator.TIMES);
		arithmeticOperators.add(InfixExpression.Operator.DIVIDE);
		arithmeticOperators.add(InfixExpression.Operator.REMAINDER);

		comparisonOperators.add(InfixExpression.Operator.LESS);
		comparisonOperators.add(InfixExpression.Operator.LESS_EQUALS);
		comparisonOperators.add(InfixExpression.Operator.GREATER);
		comparisonOperators.add(InfixExpression.Operator.GREATER_EQUALS);
		comparisonOperators.add(InfixExpression.Operator.EQUALS);
		comparisonOperators.add(InfixExpression.Operator.NOT_EQUALS);
	}
}
