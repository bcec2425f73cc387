package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.HashMap;
import java.util.Map;

public class UnitsFormatter implements ElementVisitor {
	private final Map<String, String> unitAliases = new HashMap<String, String>();
	private final LegacyModelConverter context;

	public UnitsFormatter(LegacyModelConverter context) {
		unitAliases.put("dmnl", "1");
		unitAliases.put("dimensionless", "1");
		this.context = context;
	}

	/**
	 * Clears the name cache as well as the builder; otherwise the cache persists across format
	 * calls.
	 */
	public void reset() {
		cache.clear();
		builder.setLength(0);
	}

	/**
	 * The context parameter is the graphical element and shadows the converter field. It is used
	 * in messages only during the walk, and the finally block clears it even if a visit throws. A
	 * result of exactly 1, for example from dmnl or 1.0, is returned as an empty string, while
	 * compound text such as 1 / s keeps its 1.
	 */
	public String format(ExpressionNode expr, OMAbstractGraphicalElement context) {
		element = context;
		builder.setLength(0);
		try {
			expr.accept(this);
		} finally {
			element = null;
		}
		String text = builder.toString();
		if (text.equals("1")) {
			text = "";
		}
		return text;
	}

	@Override
	public void visit(BinaryOperatorExpression node) {
		char operator;
		switch (node.getOperator()) {
			case plus:
				operator = '+';
				break;
			case minus:
				operator = '-';
				break;
			case times:
				operator = '*';
				break;
			case divide:
				operator = '/';
				break;
			default:
				reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "operator " + node.getSymbol());
				return;
		}
		node.getLeft().accept(this);
		// Operands are joined with single spaces and get no parentheses of their own.
		builder.append(' ').append(operator).append(' ');
		node.getRight().accept(this);
	}

	@Override
	public void visit(ArrayAccessNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "operator " + node.getOpening() + node.getClosing());
	}

	@Override
	public void visit(FunctionCallNode node) {
		builder.append('(');
		node.getExpression().accept(this);
		builder.append(')');
	}

	@Override
	public void visit(MinIntLiteral node) {
		appendNumericConstant(node);
	}

	@Override
	public void visit(ConstantNode node) {
		appendNumericConstant(node);
	}

	@Override
	public void visit(TextNode node) {
		appendNumericConstant(node);
	}

	@Override
	public void visit(TitledNode node) {
		reportError(node, Severity.ERROR, "Invalid numeric constant in the units of %s: %s. Please check units of this element.", element, "NaN");
	}

	private void appendNumericConstant(TextComponentBase node) {
		try {
			// Any text whose double value is exactly 1, such as 1, 1.0 or 1e0, is written as 1;
			// other numbers and unparsable text fall through to the error.
			if (1.0 == Double.valueOf(node.getText()).doubleValue()) {
				builder.append("1");
				return;
			}
		} catch (NumberFormatException e) {
			// ignore
		}
		reportError(node, Severity.ERROR, "Invalid numeric constant in the units of %s: %s. Please check units of this element.", element, node.getText());
	}

	@Override
	public void visit(WildcardExpression node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, Character.valueOf('*'));
	}

	@Override
	public void visit(StringNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "method call");
	}

	@Override
	public void visit(TextExpression node) {
		// Aliases and the cache are keyed by the lookup key, while identifier conversion receives
		// the original text.
		String text = LegacyModelConverter.toLookupKey(node.getText());
		String unit = unitAliases.get(text);
		if (unit == null) {
			unit = resolveName(node.getText(), text);
		}
		builder.append(unit);
	}

	@Override
	public void visit(TitleComponent node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "string constant");
	}

	@Override
	public void visit(ReferenceNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "subscript(s)");
	}

	@Override
	public void visit(TextLiteral node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "subscript(s)");
	}

	@Override
	public void visit(UnaryExpression node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "operator " + node.getOperator().getSymbol());
	}

	@Override
	public void visit(ExpressionMatrix node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "array");
	}

	@Override
	public void visit(BlockNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "array");
	}

	@Override
	public void visit(CurveNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "lookup");
	}

	@Override
	public void visit(CommentNode node) {
		reportError(node, Severity.ERROR, "Units of %s use unsupported part: %s. Please check units of this element.", element, "ignoring");
	}

	private void reportError(ViewElement node, Severity severity, String pattern, Object... insertions) {
		context.getReporter().log(severity, element, pattern + " " + Messages.CHECK_UNITS_HINT, insertions);
		builder.append(" /* TODO: ");
		StringBuilder text = new StringBuilder();
		node.appendTo(text);
		builder.append(context.escapeComment(text.toString()));
		builder.append("*/");
	}

	private OMAbstractGraphicalElement element;
	private final StringBuilder builder = new StringBuilder();
	/**
	 * Maps lookup keys to converted identifiers and is kept until reset.
	 */
	private final Map<String, String> cache = new HashMap<String, String>();
	/**
	 * Converts a name once per lookup key and reuses the result, so the first spelling seen for a
	 * key decides the cached identifier.
	 */
	String resolveName(String name, String lowercase) {
		String sub = cache.get(lowercase);
		if (sub == null) {
			sub = LegacyModelConverter.convertToIdentifier(name, false, false, null, null);
			cache.put(lowercase, sub);
		}
		return sub;
	}
}
