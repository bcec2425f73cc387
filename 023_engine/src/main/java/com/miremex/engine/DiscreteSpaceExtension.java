/*
 * Keeps agents on a rectangular grid in which each cell holds at most one agent, and maps the grid
 * onto a width-by-height area. The cells array and emptyCellCount are shared state: registration,
 * putAgent_xjal, unregistration, applyLayout and setupSpace update both together so that the count
 * matches the null cells. findEmptyCell serves both random placement and randomEmptyCell, and
 * fillCell lets a caller reuse one CellPosition. Each agent's own row and column live in its
 * ExtAgentDiscrete extension and are set alongside the array write. setupSpace replaces the grid,
 * so it must run before any agents exist.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

class DiscreteSpaceExtension extends AgentNetworkExtension implements ExtEnvironmentDiscrete {

	private static final long serialVersionUID = 8454639332839103915L;

	static {
		// Registers the factory for ExtEnvironmentDiscrete. It reports an error naming both space
		// types when the owner already has an interactive environment extension; otherwise it
		// builds the discrete extension.
		AgentExtensionFactory.register(ExtEnvironmentDiscrete.class, new AgentExtensionFactory() {
			public ExtEnvironmentDiscrete createExtension(Agent owner) {
				ExtEnvironmentInteractive wi = owner.tryExt(DiscreteSpaceExtension.EXT_ENVIRONMENT_INTERACTIVE);
				if (wi != null) {
					owner.error(UiMessages.discreteSpaceConflictError,
						wi.getSpaceType().formatName(),
						SPACE_DISCRETE.formatName()
					);
				}
				return new DiscreteSpaceExtension(owner);
			}

			@Override
			public AgentExtension create(Agent owner) {
				return createExtension(owner);
			}
		});
	}

	/**
	 * Computed once per class and used by supportsInterface_xjal as a set membership check.
	 */
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(DiscreteSpaceExtension.class);
	@Override
	@SuppressWarnings("unchecked")
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> aInterface) {
		return supportedInterfaces.contains(aInterface);
	}

	static final NeighborhoodType defaultNeighborhood = NEIGHBORHOOD_EUCLIDEAN;
	double width = 500, height = 500;
	/**
	 * Indexed as [row][column], with null marking an empty cell. The column count is read from row
	 * 0, so every row keeps the single length given by setupSpace.
	 */
	Agent[][] cells;
	/**
	 * Number of null entries in cells. findEmptyCell uses it to pick a random empty cell, and
	 * returns null when it is zero or less.
	 */
	int emptyCellCount;
	NeighborhoodType neighborhoodType = defaultNeighborhood;
	LayoutType layoutType = defaultLayoutType;

	public DiscreteSpaceExtension(Agent owner) {
		super(owner);
	}

	@Override
	@MireMexInternalAPI
	public void register_xjal(Agent agent) {
		super.register_xjal(agent);
		// Takes a random empty cell first, then writes the agent's row and column, marks the cell
		// and decrements the count.
		CellPosition freeCell = findEmptyCell(null);
		if (freeCell == null) {
			error(UiMessages.noEmptyCellError);
		}
		ExtAgentDiscrete pos = agent.ext(ExtAgentDiscrete.class);
		pos.setSpace(owner);
		pos.setRC_xjal(freeCell.r, freeCell.c);
		cells[freeCell.r][freeCell.c] = agent;
		emptyCellCount--;
	}

	@Override
	@MireMexInternalAPI
	public void unregister_xjal(Agent agent) {
		ExtAgentDiscrete pos = agent.ext(ExtAgentDiscrete.class);
		int r = pos.getR(), c = pos.getC();
		// Only a cell still held by this agent is freed and counted, so the count stays consistent.
		if (cells[r][c] == agent) {
			cells[r][c] = null;
			emptyCellCount++;
		}
		super.unregister_xjal(agent);
	}

	@Override
	@MireMexInternalAPI
	public void putAgent_xjal(Agent agent, int r, int c) {
		// The column bound uses the length of row 0.
		if (r < 0 || r >= cells.length || c < 0 || c >= cells[0].length) {
			error(String.format(UiMessages.cellOutOfSpaceError, r, c));
		}
		ExtAgentDiscrete agentDiscrete = agent.ext(EXT_AGENT_DISCRETE);
		int oldR = agentDiscrete.getR();
		int oldC = agentDiscrete.getC();
		if (cells[r][c] != null) {
			// Putting an agent back on the cell it already holds does nothing, so the count is not
			// adjusted twice.
			if (cells[r][c] == agent && oldR == r && oldC == c) {
				return;
			}
			error(UiMessages.cellOccupiedError);
		}
		// The agent's old coordinates may lie outside the array, for example before it was ever
		// placed. The resulting exception is ignored, and only a cell still held by this agent is
		// freed.
		try {
			if (cells[oldR][oldC] == agent) {
				cells[oldR][oldC] = null;
				emptyCellCount++;
			}
		} catch (Exception ignored) {
		}
		cells[r][c] = agent;
		agentDiscrete.setRC_xjal(r, c);
		// Leaves the count unchanged overall when an old cell was freed, and one lower otherwise.
		emptyCellCount--;
	}

	@Override
	public void setupSpace(double xWidth, double yHeight, int rows, int columns, NeighborhoodType neighborhoodType) {
		// The grid is replaced, so this is only allowed while there are no agents. A grid with 0
		// rows or 0 columns is accepted and gives an emptyCellCount of 0.
		checkNoAgents();
		if (xWidth < 0 || yHeight < 0) {
			throw new RuntimeException(UiMessages.negativeSpaceSizeError);
		} if (rows < 0 || columns < 0) {
			throw new RuntimeException(UiMessages.negativeGridSizeError);
		}

		width = xWidth;
		height = yHeight;
		cells = new Agent[rows][columns];
		emptyCellCount = rows * columns;
		this.neighborhoodType = neighborhoodType;
	}

	@Override
	public SpaceType getSpaceType() {
		return SPACE_DISCRETE;
	}

	@Override
	public double spaceWidth() {
		return width;
	}

	@Override
	public double spaceHeight() {
		return height;
	}

	@Override
	public double spaceCellWidth() {
		// Example: a width of 500 over 10 columns gives 50 per cell.
		return width / spaceColumns();
	}

	@Override
	public double spaceCellHeight() {
		return height / spaceRows();
	}

	@Override
	public int spaceRows() {
		return cells.length;
	}

	@Override
	public int spaceColumns() {
		// Handles the empty grid, which has no row 0 to read.
		return cells.length > 0 ? cells[0].length : 0;
	}

	@Override
	public NeighborhoodType getNeighborhoodType() {
		return neighborhoodType;
	}

	@Override
	public CellPosition randomEmptyCell() {
		return findEmptyCell(null);
	}

	private CellPosition findEmptyCell(CellPosition result) {
		if (emptyCellCount <= 0) {
			return null;
		}

		final int rows = spaceRows(), cols = spaceColumns();
		// The number of random probes grows with the occupied cells. On a 10 by 10 grid with 60
		// agents and 40 empty cells this is 60/10 = 6, and the loop makes 7 probes because it
		// counts down through 0.
		int attemptsMax = (rows * cols - emptyCellCount) / 10;
		for (; attemptsMax >= 0; --attemptsMax) {
			int r = owner.uniform_discr(rows - 1);
			int c = owner.uniform_discr(cols - 1);
			if (cells[r][c] == null) {
				return fillCell(result, r, c);
			}
		}

		// If no probe hit an empty cell, picks the k-th empty cell in row-major order, with k
		// drawn from the empty count. The count must match the null cells, or the scan can finish
		// without a match and return null.
		int freeCellIndexToFind = owner.uniform_discr(emptyCellCount - 1);

		for (int r = 0; r < rows; ++r) {
			Agent[] row = cells[r];
			for (int c = 0; c < cols; ++c) {
				if (row[c] == null) {
					if (freeCellIndexToFind-- == 0) {
						return fillCell(result, r, c);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reuses the given position object when one is passed, so applyLayout can place many agents
	 * with a single CellPosition.
	 */
	private static CellPosition fillCell(CellPosition result, int r, int c) {
		if (result == null) {
			result = new CellPosition(r, c);
		} else {
			result.r = r;
			result.c = c;
		}
		return result;
	}

	@Override
	public Agent getAgentAtCell(int r, int c) {
		return cells[r][c];
	}

	@Override
	public void setLayoutType(LayoutType type) {
		if (type == null) {
			error(UiMessages.nullArgumentError, "type");
		}
		layoutType = type;
	}

	@Override
	public LayoutType getLayoutType() {
		return layoutType;
	}

	@Override
	public void applyLayout() {
		// Clears every cell and resets the count before any layout, so earlier positions stored in
		// the array are dropped.
		for (Agent[] cell : cells) {
			Arrays.fill(cell, null);
		}
		emptyCellCount = spaceRows() * spaceColumns();

		Collection<Agent> agents = this.agents();
		switch (layoutType) {
			case LAYOUT_USER_DEFINED: {
				break;
			}
			case LAYOUT_RANDOM: {
				// The random layout reuses one CellPosition for all agents; each call to
				// findEmptyCell overwrites it.
				owner.prepareLayout();
				CellPosition pos = new CellPosition();
				for (Agent agent : agents) {
					pos = findEmptyCell(pos);
					agent.ext(ExtAgentDiscrete.class).setRC_xjal(pos.r, pos.c);
					cells[pos.r][pos.c] = agent;
					--emptyCellCount;
				}
				break;
			}
			case LAYOUT_ARRANGED: {
				// Fill the grid row by row
				int index = 0;
				for (Agent agent : agents) {
					// Places agents in row-major order: with 5 columns, the agent at index 7 goes
					// to row 1, column 2.
					final int spaceColumns = cells[0].length;
					ExtAgentDiscrete pos = agent.ext(ExtAgentDiscrete.class);
					int r = index / spaceColumns;
					int c = index % spaceColumns;
					pos.setRC_xjal(r, c);
					cells[r][c] = agent;
					++index;
				}
				// The count is reduced once, by the number of agents placed.
				emptyCellCount -= index;
				break;
			}

			default: {
				error(UiMessages.unsupportedLayoutError);
				return;
			}
		}
	}

	@Override
	@MireMexInternalAPI
	public String toStringSpace_xjal() {
		StringBuilder sb = new StringBuilder(UiMessages.discreteSpaceTitle).append(EngineUtils.lineSeparator);
		sb.append(UiMessages.widthLabel).append(Utilities.format(width)).append(EngineUtils.lineSeparator);
		sb.append(UiMessages.heightLabel).append(Utilities.format(height)).append(EngineUtils.lineSeparator);
		sb.append(UiMessages.rowsLabel).append(Utilities.format(spaceRows())).append(EngineUtils.lineSeparator);
		sb.append(UiMessages.columnsLabel).append(Utilities.format(spaceColumns())).append(EngineUtils.lineSeparator);
		// Every neighborhood other than Euclidean is printed under the single non-Euclidean name.
		sb.append(UiMessages.neighborhoodLabel).append(neighborhoodType == NEIGHBORHOOD_EUCLIDEAN ? UiMessages.euclideanNeighborhoodName : UiMessages.nonEuclideanNeighborhoodName);
		return sb.toString();
	}

	@Override
	public boolean isCellInsideSpace(int r, int c) {
		return r >= 0 && r < cells.length && c >= 0 && c < cells[0].length;
	}

	@Override
	@MireMexInternalAPI
	public void swapAgents_xjal(int r1, int c1, int r2, int c2) {
		// Swapping keeps the number of occupied cells, so emptyCellCount is left alone; either
		// cell may be empty.
		Agent a1 = cells[r1][c1];
		Agent a2 = cells[r2][c2];
		cells[r1][c1] = a2;
		cells[r2][c2] = a1;
		if (a1 != null) {
			a1.ext(EXT_AGENT_DISCRETE).setRC_xjal(r2, c2);
		}
		if (a2 != null) {
			a2.ext(EXT_AGENT_DISCRETE).setRC_xjal(r1, c1);
		}
	}

	@Override
	@MireMexInternalAPI
	public double cToX_xjal(int c) {
		// Gives the left edge of column c: with a width of 500 and 10 columns, c = 3 maps to 150.
		return c * width / spaceColumns();
	}

	@Override
	@MireMexInternalAPI
	public double rToY_xjal(int r) {
		return r * height / spaceRows();
	}
}
