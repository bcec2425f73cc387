package com.miremex.ui;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Left-hand side of an equation, name[subscripts] = value, together with its value.
 */
public class VariableNode extends LabeledElement {
	public enum Type {
		/** name = value */
		NORMAL,
		/** name == value, computed once at the start */
		INITIAL,
		/** name := value, a data equation */
		DATA,
		/** name :IS: 'text' */
		STRING
	}

	private final Type type;
	private final ExpressionNode initialValue;

	public VariableNode(int x, int y, String name, List<TextLiteral> dimensions, List<List<TextLiteral>> exceptions, Type type, ExpressionNode initialValue) {
		super(x, y, name, dimensions, exceptions);
		this.type = type;
		this.initialValue = initialValue;
		if (initialValue != null) {
			initialValue.setParent(this);
		}
	}

	public Type getType() {
		return type;
	}

	/**
	 * The right-hand side, or null for a data variable without one.
	 */
	public ExpressionNode getInitialValue() {
		return initialValue;
	}

	public boolean isArray() {
		return lines != null && !lines.isEmpty();
	}

	public List<TextLiteral> getDimensions() {
		return lines != null ? lines : Collections.<TextLiteral>emptyList();
	}

	/**
	 * The subscript groups after :EXCEPT:, or null.
	 */
	public List<List<TextLiteral>> getIndices() {
		return lineGroups;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		super.appendTo(done, text);
		if (initialValue == null) {
			return;
		}
		switch (type) {
			case INITIAL:
				text.append(" == ");
				break;
			case DATA:
				text.append(" := ");
				break;
			case STRING:
				text.append(" :IS: ");
				break;
			default:
				text.append(" = ");
				break;
		}
		initialValue.appendTo(done, text);
	}
}
