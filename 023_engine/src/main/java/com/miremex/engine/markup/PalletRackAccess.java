package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/**
 * Storage of agents in the cells of pallet racks: a cell is given by its row (aisle side), position
 * along the rack and level; cells may hold several agents one behind another (deep positions).
 * Implemented by the pallet rack markup and by the rack system block it hands its storage to.
 *
 * @param <T> the type of stored agents
 */
public interface PalletRackAccess<T extends Agent> {

	int capacity();

	int size();

	boolean hasSpace();

	boolean contains(Agent agent);

	/**
	 * The number of reserved cell places.
	 */
	int reserved();

	T get(int row, int position, int level, int deep);

	T getByIndex(int index);

	T randomAgent();

	boolean isFree(int row, int position, int level);

	int nFree(int row, int position, int level);

	int nReserved(int row, int position, int level);

	/**
	 * The cell holding the agent, or null.
	 */
	PalletRackLocation getCellOf(Agent agent);

	/**
	 * The aisle from which the agent stored in the row is reached, or null.
	 */
	PalletRackApproachDirection getApproachDirection(Agent agent, int row);

	PalletRackLocation getFreeCell(boolean ascending);

	void put(int row, int position, int level, boolean check, Agent agent);

	T removeFromCell(int row, int position, int level, boolean check);

	T removeFromCell(PalletRackLocation location, boolean check);

	T remove(Agent agent);

	void reserve(int row, int position, int level, boolean check);

	void release(int row, int position, int level, boolean check);

	void resetStats();

	Position getPositionAtCell(int row, int position, int level, int deep, double offsetX, double offsetY, boolean atEntrance, Position out);

	Position getPositionAtCellEntry(int row, int position, int level, boolean atEntrance, Position out);

	Position getPositionInAisle(int row, int position, boolean atEntrance, Position out);
}
