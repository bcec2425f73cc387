/*
 * Stand-in for the Nebula Grid widget (org.eclipse.nebula.widgets.grid), which no registry serves:
 * a column of a grid, with its header text.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.Item;

/**
 * A column of a {@link Grid}.
 */
public class GridColumn extends Item {

	public GridColumn(Grid parent, int style) {
		super(parent, style);
		parent.columns.add(this);
	}
}
