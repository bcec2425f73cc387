/*
 * Stand-in for the Nebula Grid widget (org.eclipse.nebula.widgets.grid), which no registry serves:
 * a row of a grid, with a text per column.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Item;

/**
 * A row of a {@link Grid}: a text in each column ("" where none is set).
 */
public class GridItem extends Item {
	private final Grid parent;
	private final Map<Integer, String> texts = new HashMap<>();

	public GridItem(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.items.add(this);
	}

	public Grid getParent() {
		return parent;
	}

	public String getText(int column) {
		return texts.getOrDefault(column, "");
	}

	public void setText(int column, String text) {
		texts.put(column, text);
	}
}
