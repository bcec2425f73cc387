package com.miremex.libraries.pedestrian;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the cells of a grid a segment passes through, in the order it passes them.
 */
final class CellCollector implements CellGrid.CellVisitor
{
	final Set<GridCell> cells = new LinkedHashSet<>();

	CellCollector(CellGrid grid)
	{
	}

	@Override
	public boolean visit(GridCell cell)
	{
		cells.add(cell);
		return false;
	}
}
