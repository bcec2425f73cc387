package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes an equation of the MDL tree as a Java expression of the generated model: names become
 * the names of the created elements, operators Java operators (^ pow, = ==, <> !=, :AND: &&,
 * :OR: ||, :NOT: !), IF THEN ELSE a conditional, TIME time(), a call of a lookup or of another
 * element the element's call, and the mathematical functions the same function of the generated
 * code (java.lang.Math, the engine's zidz; LN log, XIDZ and INTEGER spelled out). What has no
 * Java form (delays, smoothing, random functions with a seed, ...) is kept in a TODO comment and
 * reported. Not reentrant.
 */
class EquationConverter implements ElementVisitor {
	private static final Map<String, String> FUNCTIONS = new HashMap<>();

	static {
		FUNCTIONS.put("ln", "log");
		FUNCTIONS.put("min", "min");
		FUNCTIONS.put("max", "max");
		FUNCTIONS.put("abs", "abs");
		FUNCTIONS.put("sqrt", "sqrt");
		FUNCTIONS.put("exp", "exp");
		FUNCTIONS.put("sin", "sin");
		FUNCTIONS.put("cos", "cos");
		FUNCTIONS.put("tan", "tan");
		FUNCTIONS.put("arcsin", "asin");
		FUNCTIONS.put("arccos", "acos");
		FUNCTIONS.put("arctan", "atan");
		FUNCTIONS.put("zidz", "zidz");
	}

	private final LegacyModelConverter context;
	private final StringBuilder builder = new StringBuilder();
	private OMAbstractGraphicalElement element;
	private Set<String> dependencies;
	private boolean reinitial;

	EquationConverter(LegacyModelConverter context) {
		this.context = context;
	}

	void reset() {
		builder.setLength(0);
		element = null;
		dependencies = null;
		reinitial = false;
	}

	/**
	 * The lookup keys of the elements the equation uses are added to dependencies.
	 */
	String convert(ExpressionNode expr, OMAbstractGraphicalElement element, Set<String> dependencies) {
		this.element = element;
		this.dependencies = dependencies;
		reinitial = false;
		builder.setLength(0);
		if (expr != null) {
			expr.accept(this);
		}
		return builder.toString();
	}

	/**
	 * Whether the last converted equation was a REINITIAL call.
	 */
	boolean isReinitial() {
		return reinitial;
	}

	@Override
	public void visit(BinaryOperatorExpression node) {
		if (node.getOperator() == BinaryOperatorExpression.Operator.pow) {
			builder.append("pow(");
			node.getLeft().accept(this);
			builder.append(", ");
			node.getRight().accept(this);
			builder.append(')');
			return;
		}
		String operator;
		switch (node.getOperator()) {
			case or:
				operator = "||";
				break;
			case and:
				operator = "&&";
				break;
			case equals:
				operator = "==";
				break;
			case notEquals:
				operator = "!=";
				break;
			default:
				operator = node.getSymbol();
				break;
		}
		node.getLeft().accept(this);
		builder.append(' ').append(operator).append(' ');
		node.getRight().accept(this);
	}

	@Override
	public void visit(ArrayAccessNode node) {
		todo(node, "range");
	}

	@Override
	public void visit(FunctionCallNode node) {
		builder.append('(');
		node.getExpression().accept(this);
		builder.append(')');
	}

	@Override
	public void visit(MinIntLiteral node) {
		builder.append(node.getText());
	}

	@Override
	public void visit(ConstantNode node) {
		builder.append(node.getText());
	}

	@Override
	public void visit(TextNode node) {
		builder.append(node.getText());
	}

	@Override
	public void visit(TitledNode node) {
		builder.append("Double.NaN");
	}

	@Override
	public void visit(WildcardExpression node) {
		todo(node, "*");
	}

	@Override
	public void visit(StringNode node) {
		String function = LegacyModelConverter.toLookupKey(node.getName());
		List<ExpressionNode> args = node.getArguments();
		if (function.equals("if_then_else") && args.size() == 3) {
			builder.append('(');
			args.get(0).accept(this);
			builder.append(" ? ");
			args.get(1).accept(this);
			builder.append(" : ");
			args.get(2).accept(this);
			builder.append(')');
			return;
		}
		if ((function.equals(LegacyModelConverter.INITIAL) || function.equals(LegacyModelConverter.REINITIAL)) && args.size() == 1) {
			reinitial = function.equals(LegacyModelConverter.REINITIAL);
			args.get(0).accept(this);
			return;
		}
		if (function.equals("xidz") && args.size() == 3) {
			builder.append('(');
			args.get(1).accept(this);
			builder.append(" == 0 ? ");
			args.get(2).accept(this);
			builder.append(" : ");
			args.get(0).accept(this);
			builder.append(" / ");
			args.get(1).accept(this);
			builder.append(')');
			return;
		}
		if (function.equals("integer") && args.size() == 1) {
			builder.append("(int) (");
			args.get(0).accept(this);
			builder.append(')');
			return;
		}
		String name;
		OMAbstractModelElement called = context.findElement(function, true, false, false);
		if (called != null) {
			name = called.getName();
			dependencies.add(function);
		} else {
			name = FUNCTIONS.get(function);
			if (name == null) {
				todo(node, "function " + node.getName());
				return;
			}
		}
		builder.append(name).append('(');
		for (Iterator<ExpressionNode> it = args.iterator(); it.hasNext(); ) {
			it.next().accept(this);
			if (it.hasNext()) {
				builder.append(", ");
			}
		}
		builder.append(')');
	}

	@Override
	public void visit(TextExpression node) {
		String key = LegacyModelConverter.toLookupKey(node.getText());
		if (key.equals("time")) {
			builder.append("time()");
		} else if (key.equals("time_step")) {
			builder.append(context.getTimeStepText());
		} else {
			dependencies.add(key);
			builder.append(context.resolveElementName(node.getText(), element));
		}
	}

	@Override
	public void visit(TitleComponent node) {
		builder.append('"').append(node.getText().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
	}

	/**
	 * name[a, b]: the element's item at the given subscripts.
	 */
	@Override
	public void visit(ReferenceNode node) {
		dependencies.add(LegacyModelConverter.toLookupKey(node.getElementName()));
		builder.append(context.resolveElementName(node.getElementName(), element)).append(".get(");
		for (Iterator<TextLiteral> it = node.getSubscripts().iterator(); it.hasNext(); ) {
			builder.append(context.resolveItemName(it.next().getText(), element));
			if (it.hasNext()) {
				builder.append(", ");
			}
		}
		builder.append(')');
	}

	@Override
	public void visit(TextLiteral node) {
		builder.append(context.resolveItemName(node.getText(), element));
	}

	@Override
	public void visit(UnaryExpression node) {
		builder.append(node.getOperator() == UnaryExpression.UnaryOperator.not ? "!" : node.getOperator().getSymbol());
		node.getOperand().accept(this);
	}

	@Override
	public void visit(ExpressionMatrix node) {
		todo(node, "array");
	}

	@Override
	public void visit(BlockNode node) {
		todo(node, "array");
	}

	@Override
	public void visit(CurveNode node) {
		todo(node, "lookup");
	}

	@Override
	public void visit(CommentNode node) {
		if (node.getExpression() != null) {
			node.getExpression().accept(this);
		}
	}

	private void todo(ViewElement node, String part) {
		StringBuilder text = new StringBuilder();
		node.appendTo(text);
		context.getReporter().log(Severity.WARNING, element, "The equation of %s uses %s, which has no Java form: %s", element != null ? element.getName() : "", part, text);
		builder.append("/* TODO: ").append(context.escapeComment(text.toString())).append(" */ 0");
	}
}
