/*
 * Stand-in for the Nebula Grid widget's row (org.eclipse.nebula.widgets.grid), which no registry
 * serves: a row of cell texts, added to its grid when it is made; a cell never set is empty.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.HashMap;
import java.util.Map;

public class GridItem {

	private final Grid parent;

	private final Map<Integer, String> texts = new HashMap<>();

	public GridItem(Grid parent, int style) {
		this.parent = parent;
		parent.items.add(this);
	}

	public Grid getParent() {
		return parent;
	}

	public void setText(int column, String text) {
		texts.put(column, text);
	}

	public String getText(int column) {
		return texts.getOrDefault(column, "");
	}
}
