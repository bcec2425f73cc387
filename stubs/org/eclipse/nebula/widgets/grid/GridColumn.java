/*
 * Stand-in for the Nebula Grid widget's column (org.eclipse.nebula.widgets.grid), which no registry
 * serves: a column is added to its grid when it is made.
 */
package org.eclipse.nebula.widgets.grid;

public class GridColumn {

	public GridColumn(Grid parent, int style) {
		parent.columns.add(this);
	}
}
