/*
 * Stand-in for the Nebula Grid widget (org.eclipse.nebula.widgets.grid), which no registry serves:
 * a composite that keeps its columns and its rows (items) with their texts. It draws nothing of
 * its own.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * A table of rows and columns.
 */
public class Grid extends Composite {
	final List<GridColumn> columns = new ArrayList<>();
	final List<GridItem> items = new ArrayList<>();

	public Grid(Composite parent, int style) {
		super(parent, style);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int getItemCount() {
		return items.size();
	}

	public GridItem getItem(int index) {
		return items.get(index);
	}

	@Override
	protected void checkSubclass() {
		// a widget of its own, not a subclass of an SWT widget meant to be final
	}
}
