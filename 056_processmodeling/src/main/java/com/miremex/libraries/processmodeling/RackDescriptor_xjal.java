/*
 * Keeps the agents stored in one pallet rack as a grid indexed by row, position, level and deep
 * position, next to per-cell reservation counts and their running total. doCreate sizes both grids
 * from the rack's dimensions and then links the descriptor to the settings and the rack, so it
 * must run before any storage call. A cell's free places are its deep positions minus stored
 * agents minus reservations. put fills a cell from the deepest slot and removeFromCell empties it
 * from slot 0, so each cell gives back the agent put last. Cell geometry questions go straight to
 * the rack.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.markup.PalletRackType;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage of one pallet rack: the agents in its cells and the reservations made for agents on
 * their way. {@link PMLSettings} keeps one for each rack, and the rack hands its storage calls to
 * it; rack systems join several of them under system-wide rows.
 */
@MireMexInternalAPI
public class RackDescriptor_xjal<T extends Agent> extends DEBlock implements PalletRackAccess<T>
{
	private static final long serialVersionUID = 1L;

	/** The rack described */
	public PalletRack palletRack;

	/**
	 * Copied from the rack in doCreate; every cell index check compares against these.
	 */
	int numberOfRows, numberOfPositions, numberOfLevels, numberOfDeepPositions;

	/** Agents by row, position, level and deep position */
	private Agent[][][][] cells;

	/** Reservations by row, position and level */
	private int[][][] reservations;

	/** The stored agents in the order they were put */
	private final List<T> agents = new ArrayList<>();

	/**
	 * Sum of all entries of reservations; put, reserve and release change both together so
	 * hasSpace needs no scan.
	 */
	private int nReservedTotal;

	public RackDescriptor_xjal()
	{
	}

	public RackDescriptor_xjal(Engine engine, Agent owner, AgentList<? extends RackDescriptor_xjal> population)
	{
		super(engine, owner, population);
	}

	@MireMexInternalCodegenAPI
	public PalletRack _palletRack_DefaultValue_xjal()
	{
		// The rack starts unset; doCreate reads its dimensions, so it must be assigned before
		// creation.
		return null;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		numberOfRows = palletRack.numberOfRows();
		numberOfPositions = palletRack.numberOfPositions();
		numberOfLevels = palletRack.numberOfLevels();
		numberOfDeepPositions = palletRack.numberOfDeepPositions();
		// Grids are built before the descriptor is registered and attached to the rack, so storage
		// calls reaching it find them allocated.
		cells = new Agent[numberOfRows][numberOfPositions][numberOfLevels][numberOfDeepPositions];
		reservations = new int[numberOfRows][numberOfPositions][numberOfLevels];
		getSettings().registerRackDescriptor(this);
		palletRack.setConnectedSystem_xjal(this);
	}

	private void checkCell(int row, int position, int level)
	{
		// Only row, position and level are checked; a deep index out of range fails on the array
		// itself.
		if (row < 0 || row >= numberOfRows || position < 0 || position >= numberOfPositions || level < 0 || level >= numberOfLevels)
		{
			throw error("Cell (row %d, position %d, level %d) does not exist in %s", row, position, level, palletRack.getName());
		}
	}

	/**
	 * Slots are counted rather than located, because remove(agent) can empty a slot in the middle
	 * of a cell.
	 */
	private int stored(int row, int position, int level)
	{
		int n = 0;
		for (Agent a : cells[row][position][level])
		{
			if (a != null)
			{
				n++;
			}
		}
		return n;
	}

	@Override
	public int capacity()
	{
		// For example 2 rows, 10 positions, 4 levels and 2 deep positions hold 160 agents.
		return numberOfRows * numberOfPositions * numberOfLevels * numberOfDeepPositions;
	}

	@Override
	public int size()
	{
		return agents.size();
	}

	@Override
	public boolean hasSpace()
	{
		// Reserved places count as taken: with 158 stored, 1 reserved and capacity 160, 159 < 160
		// leaves room for one more.
		return size() + reserved() < capacity();
	}

	@Override
	public boolean contains(Agent agent)
	{
		return agents.contains(agent);
	}

	@Override
	public int reserved()
	{
		return nReservedTotal;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(int row, int position, int level, int deep)
	{
		checkCell(row, position, level);
		return (T) cells[row][position][level][deep];
	}

	@Override
	public T getByIndex(int index)
	{
		// An index at or past the end gives null instead of an exception.
		return index < agents.size() ? agents.get(index) : null;
	}

	@Override
	public T randomAgent()
	{
		return agents.isEmpty() ? null : agents.get(uniform_discr(agents.size() - 1));
	}

	@Override
	public boolean isFree(int row, int position, int level)
	{
		return nFree(row, position, level) > 0;
	}

	@Override
	public int nFree(int row, int position, int level)
	{
		checkCell(row, position, level);
		// For example 3 deep positions with 1 agent and 1 reservation leave 1 free place.
		return numberOfDeepPositions - stored(row, position, level) - reservations[row][position][level];
	}

	@Override
	public int nReserved(int row, int position, int level)
	{
		checkCell(row, position, level);
		return reservations[row][position][level];
	}

	@Override
	public PalletRackLocation getCellOf(Agent agent)
	{
		// Scans row, then position, then level; the deep slot is not part of the answer.
		for (int r = 0; r < numberOfRows; r++)
			for (int p = 0; p < numberOfPositions; p++)
				for (int l = 0; l < numberOfLevels; l++)
					for (Agent a : cells[r][p][l])
						if (a == agent)
							return new PalletRackLocation(r, p, l);
		return null;
	}

	/**
	 * The aisle the agent's cell is reached from; a negative row asks for the row the agent is in.
	 * Null if the agent is not stored here.
	 */
	@Override
	public PalletRackApproachDirection getApproachDirection(Agent agent, int row)
	{
		if (row < 0)
		{
			PalletRackLocation cell = getCellOf(agent);
			if (cell == null)
			{
				return null;
			}
			row = cell.row;
		}
		PalletRackType type = palletRack.getType();
		// The answer depends only on the rack type; any type other than the two named is reached
		// from the left aisle.
		switch (type)
		{
		case PALLET_RACK_SINGLE_AISLE_RIGHT:
			return PalletRackApproachDirection.APPROACH_FROM_RIGHT_AISLE;
		case PALLET_RACK_TWO_AISLES:
			return PalletRackApproachDirection.APPROACH_FROM_BOTH_AISLES;
		default:
			return PalletRackApproachDirection.APPROACH_FROM_LEFT_AISLE;
		}
	}

	/**
	 * The first cell with a free place, positions in ascending or descending order.
	 */
	@Override
	public PalletRackLocation getFreeCell(boolean ascending)
	{
		for (int i = 0; i < numberOfPositions; i++)
		{
			// Positions are the outer loop, so with 10 positions and descending order position 9
			// is tried in every row and level before position 8.
			int p = ascending ? i : numberOfPositions - 1 - i;
			for (int r = 0; r < numberOfRows; r++)
				for (int l = 0; l < numberOfLevels; l++)
					if (isFree(r, p, l))
						return new PalletRackLocation(r, p, l);
		}
		return null;
	}

	/**
	 * Stores the agent in the deepest free place of the cell. A reservation of the cell, if any, is
	 * taken by the agent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void put(int row, int position, int level, boolean check, Agent agent)
	{
		checkCell(row, position, level);
		if (check && contains(agent))
		{
			throw error("%s is already in %s", agent, palletRack.getName());
		}
		Agent[] cell = cells[row][position][level];
		// A reservation is used up first, so an agent that reserved its place is admitted even
		// when the cell has no unreserved place left.
		if (reservations[row][position][level] > 0)
		{
			reservations[row][position][level]--;
			nReservedTotal--;
		}
		else if (check && nFree(row, position, level) <= 0)
		{
			throw error("Cell (row %d, position %d, level %d) of %s is full", row, position, level, palletRack.getName());
		}
		// Deepest slot first: with 3 deep positions the first agent goes to slot 2, the next to
		// slot 1.
		for (int d = numberOfDeepPositions - 1; d >= 0; d--)
		{
			if (cell[d] == null)
			{
				cell[d] = agent;
				agents.add((T) agent);
				return;
			}
		}
		// Reached when every slot is occupied, also when check is false or a reservation was just
		// consumed.
		throw error("Cell (row %d, position %d, level %d) of %s is full", row, position, level, palletRack.getName());
	}

	/**
	 * Takes out the agent nearest to the aisle in the cell.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T removeFromCell(int row, int position, int level, boolean check)
	{
		checkCell(row, position, level);
		Agent[] cell = cells[row][position][level];
		// Slot 0 is nearest the aisle, so this takes the agent put last into the cell.
		for (int d = 0; d < numberOfDeepPositions; d++)
		{
			if (cell[d] != null)
			{
				Agent a = cell[d];
				cell[d] = null;
				// Keeps the ordered list in step with the grid; size, getByIndex and randomAgent
				// read the list.
				agents.remove(a);
				return (T) a;
			}
		}
		if (check)
		{
			throw error("Cell (row %d, position %d, level %d) of %s is empty", row, position, level, palletRack.getName());
		}
		return null;
	}

	@Override
	public T removeFromCell(PalletRackLocation location, boolean check)
	{
		return removeFromCell(location.row, location.position, location.level, check);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T remove(Agent agent)
	{
		// Searches the whole rack and leaves reservations untouched; null if the agent is not
		// stored.
		for (Agent[][][] row : cells)
			for (Agent[][] position : row)
				for (Agent[] level : position)
					for (int d = 0; d < level.length; d++)
						if (level[d] == agent)
						{
							level[d] = null;
							agents.remove(agent);
							return (T) agent;
						}
		return null;
	}

	@Override
	public void reserve(int row, int position, int level, boolean check)
	{
		// With check false no free place or cell bounds are checked before counting the
		// reservation.
		if (check && !isFree(row, position, level))
		{
			throw error("Cell (row %d, position %d, level %d) of %s has no free place to reserve", row, position, level, palletRack.getName());
		}
		reservations[row][position][level]++;
		nReservedTotal++;
	}

	@Override
	public void release(int row, int position, int level, boolean check)
	{
		checkCell(row, position, level);
		// Releasing an unreserved cell is ignored unless check asks for an error, so the counts
		// never go below zero here.
		if (reservations[row][position][level] == 0)
		{
			if (check)
			{
				throw error("Cell (row %d, position %d, level %d) of %s is not reserved", row, position, level, palletRack.getName());
			}
			return;
		}
		reservations[row][position][level]--;
		nReservedTotal--;
	}

	@Override
	public void resetStats()
	{
	}

	@Override
	public Position getPositionAtCell(int row, int position, int level, int deep, double dx, double dy, boolean leftSide, Position position0)
	{
		// Geometry is kept by the rack; the descriptor only forwards the request.
		return palletRack.getPositionAtCell(row, position, level, deep, dx, dy, leftSide, position0);
	}

	@Override
	public Position getPositionAtCellEntry(int row, int position, int level, boolean leftSide, Position position0)
	{
		return palletRack.getPositionAtCellEntry(row, position, level, leftSide, position0);
	}

	@Override
	public Position getPositionInAisle(int row, int position, boolean leftSide, Position position0)
	{
		return palletRack.getPositionInAisle(row, position, leftSide, position0);
	}
}
