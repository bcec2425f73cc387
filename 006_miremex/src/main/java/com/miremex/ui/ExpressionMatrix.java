/*
 * Expression node holding a grid of expression nodes; the constructor makes every cell a child,
 * and the rows list is kept as passed.
 */
package com.miremex.ui;

import java.util.List;
import java.util.Set;

public class ExpressionMatrix extends ExpressionNode {
	private final List<List<ExpressionNode>> rows;

	public ExpressionMatrix(int x, int y, List<List<ExpressionNode>> rows) {
		super(x, y);
		this.rows = rows;
		for (final List<ExpressionNode> row : rows) {
			for (final ExpressionNode cell : row) {
				cell.setParent(this);
			}
		}
	}

	public List<List<ExpressionNode>> getRows() {
		return rows;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		// Each cell is followed by ',' and each row by ';', so rows [[a,b],[c]] write "a,b,;c,;"
		// with the trailing separators kept.
		for (final List<ExpressionNode> row : rows) {
			for (final ExpressionNode cell : row) {
				cell.appendTo(holder, appendable);
				appendable.append(',');
			}
			appendable.append(';');
		}
	}
}
