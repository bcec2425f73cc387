package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/**
 * The storage of a pallet rack or of a rack system: the agents kept in its cells (rows, positions
 * along the row, levels, deep positions in a cell), the cells reserved for agents on their way, and
 * the points agents go to to reach a cell.
 */
public interface PalletRackAccess<T extends Agent>
{
	int capacity();

	int size();

	boolean hasSpace();

	boolean contains(Agent agent);

	int reserved();

	T get(int row, int position, int level, int deep);

	T getByIndex(int index);

	T randomAgent();

	boolean isFree(int row, int position, int level);

	int nFree(int row, int position, int level);

	int nReserved(int row, int position, int level);

	PalletRackLocation getCellOf(Agent agent);

	PalletRackApproachDirection getApproachDirection(Agent agent, int row);

	PalletRackLocation getFreeCell(boolean ascending);

	void put(int row, int position, int level, boolean check, Agent agent);

	T removeFromCell(int row, int position, int level, boolean check);

	T removeFromCell(PalletRackLocation location, boolean check);

	T remove(Agent agent);

	void reserve(int row, int position, int level, boolean check);

	void release(int row, int position, int level, boolean check);

	void resetStats();

	Position getPositionAtCell(int row, int position, int level, int deep, double dx, double dy, boolean leftSide, Position position0);

	Position getPositionAtCellEntry(int row, int position, int level, boolean leftSide, Position position0);

	Position getPositionInAisle(int row, int position, boolean leftSide, Position position0);
}
