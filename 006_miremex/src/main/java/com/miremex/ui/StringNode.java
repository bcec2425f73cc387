/*
 * Represents a function call and writes it back as the name followed by parenthesised arguments.
 * Each argument writes itself in order through appendTo and is given the same done set.
 */
package com.miremex.ui;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A function call, name(arguments), e.g. INTEG(inflow - outflow, 100).
 */
public class StringNode extends ExpressionNode {
	private final String name;
	private final List<ExpressionNode> arguments;

	public StringNode(int x, int y, String name, List<ExpressionNode> arguments) {
		super(x, y);
		this.name = name;
		this.arguments = arguments;
		for (ExpressionNode argument : arguments) {
			argument.setParent(this);
		}
	}

	public String getName() {
		return name;
	}

	public List<ExpressionNode> getArguments() {
		return arguments;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append(name).append('(');
		// A comma follows an argument only when another one remains, so no arguments give "f()"
		// and two give "f(a,b)" with no trailing comma.
		for (Iterator<ExpressionNode> it = arguments.iterator(); it.hasNext(); ) {
			it.next().appendTo(done, text);
			if (it.hasNext()) {
				text.append(',');
			}
		}
		text.append(')');
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
