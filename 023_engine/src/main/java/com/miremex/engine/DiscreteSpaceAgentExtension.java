/*
 * Gives an agent a place in a grid of rows and columns and moves it between cells. The agent's own
 * row and column are kept in this object, and every move is delegated to the discrete environment
 * extension reached through getDiscreteEnvironment. Direction-based methods turn a CellDirection
 * into a row/column offset, then call the cell-based method. Neighbour lookups go through
 * collectNeighbors, which getNeighbors and deliver share.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.util.Set;

class DiscreteSpaceAgentExtension extends AgentInteractiveExtension implements ExtAgentDiscrete
{
	private static final long serialVersionUID = -1007755691572453678L;

	static {
		// Registers this factory for ExtAgentDiscrete when the class loads. An agent that already
		// has another interactive space extension is reported through agent.error, naming both
		// space types.
		AgentExtensionFactory.register(ExtAgentDiscrete.class, new AgentExtensionFactory()
		{
			public DiscreteSpaceAgentExtension createDiscrete(Agent agent)
			{
				ExtAgentInteractive otherSpace = agent.tryExt(EXT_AGENT_INTERACTIVE); 
				if (otherSpace != null) {
					agent.error(UiMessages.fje, otherSpace.getSpaceType().formatName(), SPACE_DISCRETE.formatName());
				}
				return new DiscreteSpaceAgentExtension(agent);
			}

			@Override
			public AgentExtension create(Agent agent) {
				return createDiscrete(agent);
			}
		});
	}

	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> interfaceClass)
	{
		// Answers from a set computed once for the class, not per instance.
		return supportedInterfaces.contains(interfaceClass);
	}

	private final static Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(DiscreteSpaceAgentExtension.class);

	public DiscreteSpaceAgentExtension(Agent agent)
	{
		super(agent);
	}

	@Override
	public SpaceType getSpaceType()
	{
		return SPACE_DISCRETE;
	}

	@Override
	public int getR()
	{
		// Called only for its check: it fails when there is no discrete environment, so a row is
		// never reported for an agent outside a grid.
		getDiscreteEnvironment();
		return row;
	}

	@Override
	public int getC()
	{
		getDiscreteEnvironment();
		return column;
	}

	@Override
	public void setCell(int row, int column)
	{
		getDiscreteEnvironment().putAgent_xjal(agent, row, column);
	}

	@Override
	@MireMexInternalAPI
	public void setRC_xjal(int row, int column)
	{
		// The stored row and column are updated first; the x/y coordinates are then derived from
		// the environment's column-to-x and row-to-y conversion.
		this.row = row;
		this.column = column;
		try {
			ExtEnvironmentDiscrete env = environment.tryExt(EXT_ENVIRONMENT_DISCRETE);
			agent.setXY(env.cToX_xjal(column), env.rToY_xjal(row));
		} catch (NullPointerException e) {}
	}

	@Override
	public void jumpToCell(int row, int column)
	{
		ExtEnvironmentDiscrete spaceEnv = getDiscreteEnvironment();
		// Check if square is in the map
		if (!spaceEnv.isCellInsideSpace(row, column))
			error(String.format(UiMessages.ld, row, column));
		// Jumping onto the cell the agent already occupies is a no-op. A cell held by another
		// agent is reported as an error. The swap then exchanges the agent with the empty target
		// cell.
		Agent curOccupant = spaceEnv.getAgentAtCell(row, column);
		if (curOccupant != null) {
			if (curOccupant == agent)
				return;
			else error(UiMessages.ba);
		}
		spaceEnv.swapAgents_xjal(this.row, this.column, row, column);
	}

	@Override
	public void moveToNextCell(CellDirection direction)
	{
		int row, column;
		// Rows grow southward and columns grow eastward. For example, from row 3, column 5,
		// NORTHEAST gives row 2, column 6. Bounds are checked in jumpToCell, not here.
		switch (direction)
		{
		case NORTH:
		{
			row = this.row - 1;
			column = this.column;
			break;
		}
		case EAST:
		{
			row = this.row;
			column = this.column + 1;
			break;
		}
		case SOUTH:
		{
			row = this.row + 1;
			column = this.column;
			break;
		}
		case WEST:
		{
			row = this.row;
			column = this.column - 1;
			break;
		}
		case NORTHEAST:
		{
			row = this.row - 1;
			column = this.column + 1;
			break;
		}
		case SOUTHEAST:
		{
			row = this.row + 1;
			column = this.column + 1;
			break;
		}
		case SOUTHWEST:
		{
			row = this.row + 1;
			column = this.column - 1;
			break;
		}
		case NORTHWEST:
		{
			row = this.row - 1;
			column = this.column - 1;
			break;
		}
		default:
		{
			// An unlisted direction raises the error instead of falling through with unset
			// coordinates.
			throw error(String.format(UiMessages.bd, direction));
		}
		}
		jumpToCell(row, column);
	}

	@Override
	public boolean isNextCellInsideSpace(CellDirection direction)
	{
		int row, column;
		switch (direction)
		{
		case NORTH:
		{
			row = this.row - 1;
			column = this.column;
			break;
		}
		case EAST:
		{
			row = this.row;
			column = this.column + 1;
			break;
		}
		case SOUTH:
		{
			row = this.row + 1;
			column = this.column;
			break;
		}
		case WEST:
		{
			row = this.row;
			column = this.column - 1;
			break;
		}
		case NORTHEAST:
		{
			row = this.row - 1;
			column = this.column + 1;
			break;
		}
		case SOUTHEAST:
		{
			row = this.row + 1;
			column = this.column + 1;
			break;
		}
		case SOUTHWEST:
		{
			row = this.row + 1;
			column = this.column - 1;
			break;
		}
		case NORTHWEST:
		{
			row = this.row - 1;
			column = this.column - 1;
			break;
		}
		default:
		{
			throw error(String.format(UiMessages.bd, direction));
		}
		}
		// Only tests the bounds of the neighbouring cell, not whether it is occupied.
		return getDiscreteEnvironment().isCellInsideSpace(row, column);
	}

	@Override
	public void swapWithCell(int row, int column)
	{
		ExtEnvironmentDiscrete spaceEnv = getDiscreteEnvironment();
		if (!spaceEnv.isCellInsideSpace(row, column))
			error(String.format(UiMessages.ld, row, column));
		// Unlike jumpToCell, there is no occupancy check: the swap happens whether the target cell
		// is empty or held by another agent.
		spaceEnv.swapAgents_xjal(this.row, this.column, row, column);
	}

	@Override
	public void swapWithNextCell(CellDirection direction)
	{
		int row, column;
		switch (direction)
		{
		case NORTH:
		{
			row = this.row - 1; column = this.column;
			break;
		}
		case EAST:
		{
			row = this.row; column = this.column + 1;
			break;
		}
		case SOUTH:
		{
			row = this.row + 1; column = this.column;
			break;
		}
		case WEST:
		{
			row = this.row; column = this.column - 1;
			break;
		}
		case NORTHEAST:
		{
			row = this.row - 1; column = this.column + 1;
			break;
		}
		case SOUTHEAST:
		{
			row = this.row + 1; column = this.column + 1;
			break;
		}
		case SOUTHWEST:
		{
			row = this.row + 1; column = this.column - 1;
			break;
		}
		case NORTHWEST:
		{
			row = this.row - 1; column = this.column - 1;
			break;
		}
		default:
		{
			error(String.format(UiMessages.bd, direction));
			return;
		}
		}
		swapWithCell(row, column);
	}

	@Override
	public void swapWithAgent(Agent other)
	{
		// Both agents must live in the same discrete environment. The swap then targets the other
		// agent's stored row and column.
		DiscreteSpaceAgentExtension otherSpace = other.ext(DiscreteSpaceAgentExtension.class);
		ExtEnvironmentDiscrete myEnv = getDiscreteEnvironment();
		ExtEnvironmentDiscrete otherEnv = otherSpace.getDiscreteEnvironment();
		if (myEnv != otherEnv)
			error(UiMessages.cf);
		swapWithCell(otherSpace.row, otherSpace.column);
	}

	@Override
	public CellPosition randomEmptyCell()
	{
		return getDiscreteEnvironment().randomEmptyCell();
	}

	@Override
	public boolean jumpToRandomEmptyCell()
	{
		CellPosition pos = getDiscreteEnvironment().randomEmptyCell();
		// A null result from the environment means there is no empty cell, so nothing moves and
		// false is returned.
		if (pos == null)
			return false;
		jumpToCell(pos.r, pos.c);
		return true;
	}

	@Override
	public Agent getAgentAtCell(int row, int column)
	{
		return getDiscreteEnvironment().getAgentAtCell(row, column);
	}

	@Override
	public Agent getAgentNextToMe(CellDirection direction)
	{
		ExtEnvironmentDiscrete env = getDiscreteEnvironment();
		int rows = env.spaceRows();
		int cols = env.spaceColumns();
		// Each case checks the grid edges itself and returns null when the neighbouring cell would
		// be outside the space. Row 0 with NORTH therefore yields null rather than an error.
		switch (direction)
		{
		case NORTH:
		{
			if (row - 1 < 0) return null;
			return env.getAgentAtCell(row - 1, column);
		}
		case EAST:
		{
			if (column + 1 >= cols) return null;
			return env.getAgentAtCell(row, column + 1);
		}
		case SOUTH:
		{
			if (row + 1 >= rows) return null;
			return env.getAgentAtCell(row + 1, column);
		}
		case WEST:
		{
			if (column - 1 < 0) return null;
			return env.getAgentAtCell(row, column - 1);
		}
		case NORTHEAST:
		{
			if (row - 1 < 0 || column + 1 >= cols) return null;
			return env.getAgentAtCell(row - 1, column + 1);
		}
		case SOUTHEAST:
		{
			if (row + 1 >= rows || column + 1 >= cols) return null;
			return env.getAgentAtCell(row + 1, column + 1);
		}
		case SOUTHWEST:
		{
			if (row + 1 >= rows || column - 1 < 0) return null;
			return env.getAgentAtCell(row + 1, column - 1);
		}
		case NORTHWEST:
		{
			if (row - 1 < 0 || column - 1 < 0) return null;
			return env.getAgentAtCell(row - 1, column - 1);
		}
		default:
		{
			error(String.format(UiMessages.bd, direction));
			return null;
		}
		}
	}

	@Override
	public Agent[] getNeighbors()
	{
		Agent[] result = new Agent[8];
		int agentCount = collectNeighbors(result);
		// Returns null, not an empty array, when there are no neighbours. The 8-slot buffer is
		// returned as is only when all eight Moore cells are occupied. Otherwise it is trimmed: 3
		// neighbours give a 3-element array.
		if (agentCount == 0)
			return null;
		if (agentCount == result.length)
			return result;
		Agent[] trimmed = new Agent[agentCount];
		System.arraycopy(result, 0, trimmed, 0, agentCount);
		return trimmed;
	}

	/**
	 * Offsets are paired by index. For example, index 0 is (-1, -1), the north-west cell, and the
	 * Moore list walks the surrounding ring row by row.
	 */
	private static final int[] MOORE_ROW_OFFSETS = new int[] { -1, -1, -1, 0, 0, 1, 1, 1 };
	private static final int[] MOORE_COLUMN_OFFSETS = new int[] { -1, 0, 1, -1, 1, -1, 0, 1 };
	private static final int[] NEUMANN_ROW_OFFSETS = new int[] { -1, 0, 0, 1 };
	private static final int[] NEUMANN_COLUMN_OFFSETS = new int[] { 0, -1, 1, 0 };

	/**
	 * Fills outNeighbors from index 0 and returns the count. The array must hold at least 8
	 * entries. Off-grid cells are skipped with no wraparound, so a corner cell has at most 3 Moore
	 * neighbours.
	 */
	private int collectNeighbors(Agent[] outNeighbors)
	{
		ExtEnvironmentDiscrete env = getDiscreteEnvironment();
		int rows = env.spaceRows();
		int cols = env.spaceColumns();
		int agentCount = 0;
		final int[] rowOffsets, colOffsets;
		switch (env.getNeighborhoodType())
		{
		case NEIGHBORHOOD_MOORE:
		{
			rowOffsets = MOORE_ROW_OFFSETS;
			colOffsets = MOORE_COLUMN_OFFSETS;
			break;
		}
		case NEIGHBORHOOD_EUCLIDEAN:
		{
			// This neighbourhood type uses the four orthogonal offsets.
			rowOffsets = NEUMANN_ROW_OFFSETS;
			colOffsets = NEUMANN_COLUMN_OFFSETS;
			break;
		}
		default:
		{
			// Any other neighbourhood type yields no neighbours.
			return 0;
		}
		}
		for (int i = 0; i < rowOffsets.length; ++i)
		{
			int r = row + rowOffsets[i];
			int c = column + colOffsets[i];
			if (r < 0 || r >= rows || c < 0 || c >= cols) continue;
			Agent agent = env.getAgentAtCell(r, c);
			if (agent != null)
				outNeighbors[agentCount++] = agent;
		}
		return agentCount;
	}

	@Override
	public void deliver(Object messageData, MessageDeliveryType deliveryType)
	{
		switch (deliveryType) {
		case ALL_NEIGHBORS: {
			Agent[] neighbors = new Agent[8];
			int count = collectNeighbors(neighbors);
			for (int i = 0; i < count; i++) {
				neighbors[i].receiveMessage(messageData, agent);
			}
			break;
		}
		case RANDOM_NEIGHBOR: {
			Agent[] neighbors = new Agent[8];
			int count = collectNeighbors(neighbors);
			if (count == 0) return;
			// The drawn index is bounded by count - 1, so it stays inside the collected
			// neighbours. An empty neighbourhood returns before drawing.
			int receiver = agent.uniform_discr(count - 1);
			neighbors[receiver].receiveMessage(messageData, agent);
			break;
		}
		default:
			// Other delivery types are handled by the interactive-space base class.
			super.deliver(messageData, deliveryType);
		}
	}

	ExtEnvironmentDiscrete getDiscreteEnvironment()
	{
		ExtEnvironmentDiscrete env;
		// The precondition for almost every grid operation: it fails when the agent has no
		// environment, or when that environment has no discrete extension.
		if (environment == null ||
			(env = environment.ext(EXT_ENVIRONMENT_DISCRETE)) == null)
		{
			throw error(UiMessages.na);
		}
		return env;
	}

	/**
	 * Row and column start at -1 until the environment places the agent through setRC_xjal.
	 */
	static final int UNSET_ROW = -1;
	static final int UNSET_COLUMN = -1;
	int row = UNSET_ROW, column = UNSET_COLUMN;

	@Override
	void appendInfo(StringBuilder buf)
	{
		// Uses getR/getC, so describing an agent without a discrete environment fails rather than
		// printing -1.
		buf.append(UiMessages.hm).append(getR()).append(EngineUtils.lineSeparator);
		buf.append(UiMessages.ec).append(getC()).append(EngineUtils.lineSeparator);
	}

	@Override
	public double getAnimationX()
	{
		// Animation coordinates are the agent's own coordinates, which setRC_xjal keeps in step
		// with the cell.
		return agent.getX();
	}

	@Override
	public double getAnimationY()
	{
		return agent.getY();
	}

	@Override
	public double getAnimationZ()
	{
		return agent.getZ();
	}

	@Override
	public Position getAnimationPosition(Position storeResult)
	{
		return agent.getPosition(storeResult);
	}

	@Override
	ExtEnvironmentInteractive getEnvironmentInteractive() {
		return getDiscreteEnvironment();
	}
}
