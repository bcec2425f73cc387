/*
 * Holds the values of a tabbed array. The constructor makes this node the parent of each value,
 * and appendTo writes a tab before every value, so values a and b give tab a tab b.
 */
package com.miremex.ui;

import java.util.List;
import java.util.Set;

/**
 * The values of a TABBED ARRAY, separated by blanks, tabs and line breaks.
 */
public class BlockNode extends ExpressionNode {
	private final List<ExpressionNode> values;

	public BlockNode(int x, int y, List<ExpressionNode> values) {
		super(x, y);
		this.values = values;
		for (ExpressionNode value : values) {
			value.setParent(this);
		}
	}

	public List<ExpressionNode> getValues() {
		return values;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		for (ExpressionNode value : values) {
			text.append('\t');
			value.appendTo(done, text);
		}
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
