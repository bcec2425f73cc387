/*
 * Declares a grid environment sized by width, height, rows and columns with a neighborhood type,
 * where cells are addressed by row r and column c.
 */
package com.miremex.engine;

/**
 * Extension of an environment with discrete (cell) space.
 */
public interface ExtEnvironmentDiscrete extends ExtEnvironmentWithLayout, ExtWithSpaceType {

	void setupSpace(double xWidth, double yHeight, int rows, int columns, NeighborhoodType neighborhoodType);

	double spaceWidth();

	double spaceHeight();

	int spaceRows();

	int spaceColumns();

	double spaceCellWidth();

	double spaceCellHeight();

	NeighborhoodType getNeighborhoodType();

	boolean isCellInsideSpace(int r, int c);

	Agent getAgentAtCell(int r, int c);

	CellPosition randomEmptyCell();

	/**
	 * The internal placement calls take row then column, the same order as isCellInsideSpace and
	 * getAgentAtCell.
	 */
	@MireMexInternalAPI
	void putAgent_xjal(Agent agent, int r, int c);

	@MireMexInternalAPI
	void swapAgents_xjal(int r1, int c1, int r2, int c2);

	@MireMexInternalAPI
	double cToX_xjal(int c);

	@MireMexInternalAPI
	double rToY_xjal(int r);

}
