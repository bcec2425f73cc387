/*
 * Places the agent in a grid of cells, where it jumps or swaps by row and column, moves by
 * CellDirection, and looks up neighbors and empty cells.
 */
package com.miremex.engine;

/**
 * Extension of an agent in discrete (cell) space.
 */
public interface ExtAgentDiscrete extends ExtAgentInteractive, ExtWithSpaceType {

	int getR();

	int getC();

	/**
	 * Has the same (row, column) parameters as setCell but is marked for engine use only.
	 */
	@MireMexInternalAPI
	void setRC_xjal(int row, int column);

	void setCell(int row, int column);

	Agent getAgentAtCell(int row, int column);

	Agent getAgentNextToMe(CellDirection direction);

	Agent[] getNeighbors();

	boolean isNextCellInsideSpace(CellDirection direction);

	void jumpToCell(int row, int column);

	boolean jumpToRandomEmptyCell();

	void moveToNextCell(CellDirection direction);

	CellPosition randomEmptyCell();

	void swapWithAgent(Agent other);

	void swapWithCell(int row, int column);

	void swapWithNextCell(CellDirection direction);
}
