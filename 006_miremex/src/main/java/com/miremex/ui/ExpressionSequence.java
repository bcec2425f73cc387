/*
 * Graphic node holding source text, an ExpressionMode, literal items, item groups and an optional
 * assignment expression that is made its child.
 */
package com.miremex.ui;

import java.util.List;
import java.util.Set;

public class ExpressionSequence extends GraphicNode {
	public enum ExpressionMode {
		NORMAL, RAW, LOOK_FORWARD, HOLD_BACKWARD, INTERPOLATE
	}

	private final String text;
	private final ExpressionMode mode;
	private final List<TextLiteral> items;
	private final List<List<TextLiteral>> groups;
	private final ExpressionNode assignment;

	public ExpressionSequence(int x, int y, String text, ExpressionMode mode, List<TextLiteral> items, List<List<TextLiteral>> groups, ExpressionNode assignment) {
		super(x, y);
		this.text = text;
		this.mode = mode;
		this.items = items;
		this.groups = groups;
		this.assignment = assignment;
		if (assignment != null) {
			assignment.setParent(this);
		}
	}

	public String getText() {
		return text;
	}

	public ExpressionMode getMode() {
		return mode;
	}

	public List<TextLiteral> getItems() {
		return items;
	}

	public List<List<TextLiteral>> getGroups() {
		return groups;
	}

	public ExpressionNode getAssignment() {
		return assignment;
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		// Writes the text, then ':' plus the mode name plus ':' unless the mode is NORMAL, then "
		// := " and the assignment if there is one; text "x" in RAW mode with assignment "1" gives
		// "x:RAW: := 1". Items and groups are not written.
		appendable.append(text);
		if (mode != ExpressionMode.NORMAL) {
			appendable.append(':').append(mode).append(':');
		}
		if (assignment != null) {
			appendable.append(" := ");
			assignment.appendTo(holder, appendable);
		}
	}
}
