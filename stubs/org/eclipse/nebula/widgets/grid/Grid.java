/*
 * Stand-in for the Nebula Grid widget (org.eclipse.nebula.widgets.grid), which no registry serves:
 * a composite that keeps its columns and rows (items) and draws nothing of its own.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class Grid extends Composite {

	final List<GridColumn> columns = new ArrayList<>();

	final List<GridItem> items = new ArrayList<>();

	public Grid(Composite parent, int style) {
		super(parent, style);
	}

	public int getColumnCount() {
		return columns.size();
	}
}
