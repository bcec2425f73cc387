package com.miremex.ui;

import java.util.List;

/**
 * An equation whose right side is a list of subscript items (name: a, b, c); literal when the
 * items are written out rather than taken from another dimension.
 */
public class ItemListDefinition extends GraphicNode {
	private final String name;
	private final List<TextLiteral> items;
	private final boolean literal;

	public ItemListDefinition(int line, int column, String name, List<TextLiteral> items, boolean literal) {
		super(line, column);
		this.name = name;
		this.items = items;
		this.literal = literal;
	}

	public String getName() {
		return name;
	}

	public List<TextLiteral> getItems() {
		return items;
	}

	public boolean isLiteral() {
		return literal;
	}
}
