/*
 * Combines several PalletRack blocks into one grid of global rows, positions and levels, so that
 * agents can be stored, reserved, found and removed by coordinates that span all racks. onStartup
 * must run before any cell operation: it fetches one descriptor per rack and builds three index
 * tables that map a global row to its rack and local row, and each rack to its first global row.
 * Most cell methods translate the global row through these tables, delegate to that rack's
 * descriptor, then call an onPut, onRemove, onReserve or onRelease hook. Calls that change
 * occupancy end in reset, which adds the current size-to-capacity ratio to statsUtilization while
 * that object exists. The rest supplies the block icon's shape table and the drawing and click
 * inspection of its parameters, variables, functions and statistics in the model view.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Position;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 *
 * The Rack System block represents a system of several rows of {@link PalletRack}s. <br/>
 * <br/>
 * Agents occupy compartments on the pallet racks and are placed there with {@link #put(int, int, int, boolean, Agent)}.
 * <br/>
 * The cells in the {@link RackSystem} blocks are defined in the coordinates of rows, positions and levels.
 * These coordinates are used when a cell of the rack is specified.
 * Rows, positions and levels are indexed with numbers starting from 0.
 */
public class RackSystem<T extends Agent> extends DEBlock implements PalletRackAccess<T> {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8610174488172095301L;

	// *************************************************************
	// Begin of the body.
	// *************************************************************

	/**
	 * Enumeration defining the offsets of agents inside the rack cells.
	 *
	 */
	public enum DrawMode {
		/**
		 * The two constants without a body use the base methods, which centre the agent in the
		 * cell and in its deep slot; DRAW_TOPLEFT overrides both so the agent is aligned to the
		 * start of the cell and of the slot.
		 */
		DRAW_DEFAULT, DRAW_CENTER, DRAW_TOPLEFT {
			@Override
			public final double getInCellOffset(PalletRack rack) {
				// A zero offset puts the agent at the start of the cell along the row instead of
				// at half the cell width.
				return 0;
			}

			@Override
			public final double getInCellDepth(PalletRack rack, int side, int deepPosition) {
				// Start of the deep slot rather than its middle: with depth 3.0 and 3 deep
				// positions, deepPosition 1 gives 3.0 * 1 / 3 = 1.0, where the default gives 1.5.
				return (side == 1 ? rack.getDepthRight() : rack.getDepth()) * deepPosition / rack.numberOfDeepPositions();
			}
		}

		;

		/**
		 * Gets offset of cell position in one row.
		 *
		 * @param aRack Pallet rack.
		 * @return Offset of cell position in one row.
		 */
		public double getInCellOffset(PalletRack aRack) {
			// Half the cell width, which centres the agent along the row.
			return aRack.getCellWidth() / 2.0;
		}

		/**
		 * Gets offset of deep position in the cell.
		 *
		 * @param aRack        Pallet rack.
		 * @param side         Side of the rack (1 selects the right depth).
		 * @param deepPosition Deep position index.
		 * @return Offset of deep position in the cell.
		 */
		public double getInCellDepth(PalletRack aRack, int side, int deepPosition) {
			// Middle of the deep slot: with depth 3.0 and 3 deep positions, deepPosition 1 gives
			// 3.0 * 1.5 / 3 = 1.5. A side of 1 reads the right-hand depth; every other side value
			// reads getDepth.
			return (side == 1 ? aRack.getDepthRight() : aRack.getDepth())
					* (deepPosition + 0.5) / aRack.numberOfDeepPositions();
		}
	}

	/**
	 * Class-level aliases of the enum values, so the modes can be referenced as
	 * RackSystem.DRAW_DEFAULT and so on.
	 */
	public static final DrawMode DRAW_DEFAULT = DrawMode.DRAW_DEFAULT;
	public static final DrawMode DRAW_CENTER = DrawMode.DRAW_CENTER;
	public static final DrawMode DRAW_TOPLEFT = DrawMode.DRAW_TOPLEFT;

	/** Parameter 'Pallet racks'. */
	public PalletRack[] palletRacks;

	/**
	 * The default is an empty array, which onStartup rejects through error, so a rack list must
	 * always be supplied.
	 */
	@MireMexInternalCodegenAPI
	public PalletRack[] _palletRacks_DefaultValue_xjal() {
		return new PalletRack[0];
	}

	/**
	 * Sets 'Pallet racks' parameter.
	 * @param value New 'Pallet racks' value.
	 */
	public void set_palletRacks(PalletRack[] value) {
		// Compares by reference, so passing the same array instance is ignored even if its
		// contents were edited.
		if (value == palletRacks) {
			return;
		}
		// The new array is stored and then the change is reported as an error, because the
		// descriptors and index tables are built only once, in onStartup, and nothing here
		// rebuilds them; if error returns, onChange still runs.
		palletRacks = value;
		errorOnPalletRacksChange();
		onChange();
	}

	private void onPalletRacksChange() {
		errorOnPalletRacksChange();
	}

	// pallet racks may not be replaced once set
	@MireMexInternalCodegenAPI
	private void errorOnPalletRacksChange() {
		// The message is built from Messages with the parameter name inserted.
		error(Messages.format(Messages.parameterChangeError, "palletRacks"));
	}

	/** Depending on this flag the utilization statistics will or will not be collected. */
	public boolean forceStatisticsCollection;

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets 'Force statistics collection' parameter.
	 *
	 * @param value New 'Force statistics collection' value.
	 */
	public void set_forceStatisticsCollection(boolean value) {
		// An unchanged value returns early so the statistics already collected are kept.
		if (value == forceStatisticsCollection) {
			return;
		}
		forceStatisticsCollection = value;
		// refreshStatistics swaps in a fresh StatisticsContinuous or null, so each real change
		// discards the utilization history gathered so far.
		refreshStatistics();
		onChange();
	}

	/**
	 * Called from onStartup so that statistics are set up after the index tables exist.
	 */
	private void onForceStatisticsCollectionChange() {
		refreshStatistics();
	}

	/** Draw mode of the rack system. */
	public DrawMode drawMode;

	@MireMexInternalCodegenAPI
	public DrawMode _drawMode_DefaultValue_xjal() {
		return DRAW_DEFAULT;
	}

	/**
	 * Sets 'Draw mode' parameter.
	 *
	 * @param value New 'Draw mode' value.
	 */
	public void set_drawMode(DrawMode value) {
		// Changing the draw mode only triggers onChange; no tables or statistics depend on it
		// here.
		if (value == drawMode) {
			return;
		}
		drawMode = value;
		onChange();
	}

	/**
	 * A collection of data of all pallet rack blocks that make up the RackSystem
	 */
	public RackDescriptor_xjal[] descriptors;

	/**
	 * design of RackSystem:
	 * RackDescriptor_xjal[0] ----- row0   ... rowA
	 * RackDescriptor_xjal[1] ----- rowA+1 ... rowB
	 * ....
	 * RackDescriptor_xjal[n] ----- rowP+1 ... rowQ
	 *
	 * length = Q
	 *
	 * there are tables for fast link between rowidx inside RackSystem => RackDescriptor & row inside RackDescriptor
	 * rowToRackIndex (length=Q):  0,0, ..., 0,    1,1, ..., 1,         ..., n,n, ..., n
	 * rowToRackRow   (length=Q):  0,1, ..., A,    0,1, ..., (B-A-1),   ..., 0,1, ..., (Q-P-1)
	 */
	public int[] rowToRackIndex;

	/**
	 * Parallel to rowToRackIndex and of the same length: for each global row it holds the row
	 * number inside the rack that rowToRackIndex points to.
	 */
	public int[] rowToRackRow;

	/**
	 * inverse index which you get first rowidx for each RackDescriptor_xjal
	 * rackIndexToRow (length=n)	= (0, A+1, ..., P+1)
	 */
	public int[] rackIndexToRow;

	/**
	 * Leaves the parameters unset; they are filled later, for example by
	 * setParametersToDefaultValues or setParameter.
	 */
	public RackSystem() {
		super();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	/**
	 * Binds the block to its engine, owner agent and population list, with parameters still unset.
	 */
	public RackSystem(Engine engine, Agent agentowner, AgentList<? extends RackSystem> agentlist) {
		super(engine, agentowner, agentlist);
	}

	/**
	 * Initializes a new instance of RackSystem class.
	 */
	public RackSystem(PalletRack[] palletRacks, boolean forceStatisticsCollection, DrawMode drawMode) {
		super();
		// The parameters are marked as set and then written directly, bypassing the setters, so no
		// error, no onChange and no statistics refresh happens; statsUtilization keeps its field
		// initializer until onStartup replaces it.
		markParametersAreSet();
		this.palletRacks = palletRacks;
		this.forceStatisticsCollection = forceStatisticsCollection;
		this.drawMode = drawMode;
	}

	/**
	 * Statistics gathering utilization of the Rack System.
	 * <p>The increment is calculated as ratio of agents in the Rack System to its capacity.</p>
	 */
	public StatisticsContinuous statsUtilization = new StatisticsContinuous();

	/**
	 * Shared by all instances and filled lazily on the first getParameterNames call.
	 */
	@MireMexInternalCodegenAPI
	static private String[] parameterNamesCache;

	@Override
	public void setParametersToDefaultValues() {
		// Superclass defaults are applied first, then the three parameters of this block.
		super.setParametersToDefaultValues();
		palletRacks = _palletRacks_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
		drawMode = _drawMode_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String parameterName, Object value, boolean reevaluate) {
		// With reevaluate the value goes through the set_ method, so setting palletRacks this way
		// reports the change error; without it the field is written directly. A wrong value type
		// throws ClassCastException, and a null for forceStatisticsCollection throws
		// NullPointerException on unboxing. Unknown names go to the superclass.
		switch (parameterName) {
			case "palletRacks":
				if (reevaluate) {
					set_palletRacks((PalletRack[]) value);
				} else {
					palletRacks = (PalletRack[]) value;
				}
				return true;
			case "forceStatisticsCollection":
				if (reevaluate) {
					set_forceStatisticsCollection((Boolean) value);
				} else {
					forceStatisticsCollection = (Boolean) value;
				}
				return true;
			case "drawMode":
				if (reevaluate) {
					set_drawMode((DrawMode) value);
				} else {
					drawMode = (DrawMode) value;
				}
				return true;
		}
		return super.setParameter(parameterName, value, reevaluate);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName) {
		switch (parameterName) {
			case "palletRacks": return (T) palletRacks;
			// The primitive flag is boxed so it can be returned as the generic type.
			case "forceStatisticsCollection": return (T) (Boolean) forceStatisticsCollection;
			case "drawMode": return (T) drawMode;
		}
		return super.getParameter(parameterName);
	}

	@Override
	public String[] getParameterNames() {
		// The superclass names come first, followed by the three parameters of this block; the
		// resulting array is cached and the same instance is returned on later calls.
		String[] names = parameterNamesCache;
		if (names == null) {
			List<String> elements = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			elements.add("palletRacks");
			elements.add("forceStatisticsCollection");
			elements.add("drawMode");
			parameterNamesCache = names = elements.toArray(new String[elements.size()]);
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorsCache = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once for RackSystem.class on top of the superclass descriptors and shared by every
		// instance.
		if (elementDescriptorsCache == null) {
			elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), RackSystem.class);
		}
		return elementDescriptorsCache;
	}

	@MireMexInternalCodegenAPI
	private static short spareCounter = 0;

	@MireMexInternalCodegenAPI
	private void refreshStatistics() {
		// utilization statistics.
		statsUtilization = isStatisticsCollected() ? new StatisticsContinuous() : null;
	}

	private void onDrawModeChange() {
	}

	@MireMexInternalCodegenAPI
	private static void staticParametersHook() {
	}

	/**
	 * Override this method in order to react on agent put to the Rack System.
	 * <p>
	 * A default implementation does nothing.
	 * </p>
	 *
	 * @param agent    Entity that is put into Rack System.
	 * @param row      Row index.
	 * @param position Position index.
	 * @param level    Level index.
	 */
	public void onPut(T agent, int row, int position, int level) {
	}

	/**
	 * Override this method in order to react on agent removal from the
	 * Rack System.
	 * <p>
	 * A default implementation does nothing.
	 * </p>
	 *
	 * @param agent    Entity that is removed from Rack System.
	 * @param row      Row index.
	 * @param position Position index.
	 * @param level    Level index.
	 */
	public void onRemove(T agent, int row, int position, int level) {
	}

	/**
	 * Override this method in order to react on agent's reservation in the Rack
	 * System.
	 * <p>
	 * A default implementation does nothing.
	 * </p>
	 *
	 * @param row      Row index.
	 * @param position Position index.
	 * @param level    Level index.
	 */
	public void onReserve(int row, int position, int level) {
	}

	/**
	 * Override this method in order to react on agent's reservation release in
	 * the Rack System.
	 * <p>
	 * A default implementation does nothing.
	 * </p>
	 *
	 * @param row      Row index.
	 * @param position Position index.
	 * @param level    Level index.
	 */
	public void onRelease(int row, int position, int level) {
	}

	@Override
	public String toString() {
		// The summary is built line by line; reading palletRacks.length needs palletRacks to be
		// non-null.
		String s = getFullName() + ": RackSystem\n";
		s += Messages.get(Messages.racksPrefix) + palletRacks.length + Messages.get(Messages.racksSuffix);
		s += Messages.get(Messages.capacityPrefix) + capacity() + "\n";
		// The utilization line appears only when statistics are collected.
		if (isStatisticsCollected()) {
			s += Messages.get(Messages.utilizationPrefix) + format(statsUtilization.mean()) + "\n";
		}
		s += Messages.get(Messages.reservedPrefix) + reserved() + "\n";
		s += Messages.get(Messages.sizePrefix) + size() + Messages.get(Messages.sizeSuffix);
		return s;
	}

	/**
	 * Reserves the place inside one Rack of Rack System.
	 */
	@Override
	public void reserve(int row, int position, int level, boolean check) {
		// Global row to rack: with racks of 2 and 3 rows, global row 3 gives rowToRackIndex 1 and
		// rowToRackRow 1, so the call goes to the second rack's descriptor for its local row 1. An
		// out-of-range row throws on the table lookup before anything changes.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		rackDescr.reserve(rowToRackRow[row], position, level, check);
		// The hook runs only after the descriptor call returns. reset is not called, because a
		// reservation changes no stored agent and utilization counts stored agents only.
		onReserve(row, position, level);
	}

	/**
	 * Allows to release reservations of the place inside one Rack of Rack System.
	 */
	public void release(int row, int position, int level, boolean checkIfNotEmpty) {
		// Same row translation as reserve; the hook onRelease follows the descriptor call, and
		// utilization is again left unchanged.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		rackDescr.release(rowToRackRow[row], position, level, checkIfNotEmpty);
		onRelease(row, position, level);
	}

	/**
	 * Removes and returns the agent stored in the given Rack System cell.
	 */
	public T removeFromCell(int row, int position, int level, boolean check) {
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		// The descriptor returns the agent from the rack-local cell; the cast to T is unchecked.
		T a = (T) rackDescr.removeFromCell(rowToRackRow[row], position, level, check);
		// The hook receives the global row, then reset records utilization after the removal.
		onRemove(a, row, position, level);
		reset();
		return a;
	}

	/**
	 * Remove and return the pallet from Rack System. Return null if the pallet is not in the Rack System.
	 */
	@Override
	public T remove(Agent pallet) {
		// Counts the rack index in step with the loop so the local row of the found cell can be
		// shifted by that rack's first global row.
		int i = 0;
		for (RackDescriptor_xjal rackDescr : descriptors) {
			// The location is read before removal because it is needed for the hook after the
			// pallet has left the rack.
			PalletRackLocation pl = rackDescr.getCellOf(pallet);
			if (pl != null) {
				rackDescr.remove(pallet);
				// Local to global row: a pallet at local row 0 of the third rack, when the first
				// two racks have 2 and 3 rows, is reported at global row 0 + 5 = 5.
				onRemove((T) pallet, pl.row + rackIndexToRow[i], pl.position, pl.level);
				reset();
				return (T) pallet;
			}
			i++;
		}
		// A pallet in no rack returns null with no hook and no statistics update.
		return null;
	}

	/**
	 * Add the pallet to Rack System in the selected location.
	 */
	@Override
	public void put(int row, int position, int level, boolean check, Agent pallet) {
		// Translates the global row, stores the pallet through the rack's descriptor, calls onPut
		// with the global coordinates and then records the new utilization.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		rackDescr.put(rowToRackRow[row], position, level, check, pallet);
		onPut((T) pallet, row, position, level);
		reset();
	}

	/**
	 * Resets statistics counters.
	 */
	public void resetStats() {
		// statsUtilization is null when statistics are not collected, so the reset is skipped.
		if (statsUtilization != null) {
			statsUtilization.reset();
		}
	}

	public boolean contains(Agent pallet) {
		// Linear scan across all descriptors in rack order; the first match ends it.
		for (RackDescriptor_xjal rackDescr : descriptors) {
			if (rackDescr.contains(pallet)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Allows to get Agent at the Rack System.
	 */
	public T get(int row, int position, int level, int deep) {
		// The deep index is passed through unchanged; only the row is translated.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return (T) rackDescr.get(rowToRackRow[row], position, level, deep);
	}

	/**
	 * Return the total placement count for all racks of Rack System.
	 */
	public int capacity() {
		// Sums the capacities of the PalletRack objects rather than the descriptors, so it does
		// not need onStartup; a null rack array gives 0.
		int cap = 0;
		if (palletRacks != null) {
			for (PalletRack rack : palletRacks) {
				cap += rack.capacity();
			}
		}
		return cap;
	}

	/**
	 * Return <code>true</code> if there are available positions for one more
	 * element.
	 */
	public boolean hasSpace() {
		// Reserved cells count as taken: with capacity 10, size 7 and 3 reservations, 7 + 3 < 10
		// is false, so there is no space.
		if (size() + reserved() < capacity()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the position at the given cell.
	 */
	public Position getPositionAtCell(int row, int position, int level, int deep, double offsetX, double offsetY,
			boolean atEntrance, Position returnValue) {
		// The rack descriptor computes the position for the local row; returnValue and the offsets
		// are handed on unchanged.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return rackDescr.getPositionAtCell(rowToRackRow[row], position, level, deep, offsetX, offsetY, atEntrance, returnValue);
	}

	/**
	 * Return the total number of pallets inside all racks of Rack System.
	 */
	public int size() {
		// Totals the agents stored in each rack's descriptor.
		int size = 0;
		for (RackDescriptor_xjal rackDescr : descriptors) {
			size += rackDescr.size();
		}
		return size;
	}

	/**
	 * Adds the current utilization to the statistics.
	 */
	@Override
	final void reset() {
		// Each call adds one time-stamped sample of the current utilization to the continuous
		// statistics, so it must follow every change in occupancy.
		if (statsUtilization != null) {
			double capacity = (double) capacity();
			// A zero capacity records 0 instead of dividing by zero; otherwise 12 stored agents in
			// a capacity of 48 record 0.25 at the current time.
			double utilization = (capacity == 0 ? 0 : ((double) size()) / capacity);
			statsUtilization.add(utilization, time());
		}
	}

	/**
	 * Return the element at the given position.
	 */
	public T getByIndex(int i) {
		// An index at or beyond the total size returns null at once.
		if (i >= size()) {
			return null;
		}
		for (RackDescriptor_xjal rackDescr : descriptors) {
			// Treats the racks as one list in palletRacks order: with rack sizes 4 and 6, index 5
			// skips the first rack (4 is not greater than 5), becomes 5 - 4 = 1 and returns
			// element 1 of the second rack.
			if (rackDescr.size() > i) {
				return (T) rackDescr.getByIndex(i);
			}
			i = i - rackDescr.size();
		}
		return null;
	}

	public boolean isFree(int row, int position, int level) {
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		// Freedom of the cell is decided by the rack's descriptor for the translated row.
		return rackDescr.isFree(rowToRackRow[row], position, level);
	}

	public int reserved() {
		// Sums the reservation counts of all racks; hasSpace and the size text of shape 3 use this
		// total.
		int sum = 0;
		for (RackDescriptor_xjal desc : descriptors) {
			sum += desc.reserved();
		}
		return sum;
	}

	public int nReserved(int row, int pos, int level) {
		// Number of reservations in the given cell, read from the rack that holds the global row.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return rackDescr.nReserved(rowToRackRow[row], pos, level);
	}

	public boolean cellExists(int row, int position, int level) {
		// A row beyond the total row count is rejected before the tables are indexed.
		if (row >= rowToRackIndex.length) {
			return false;
		}
		// palletRacks and descriptors share the same index, so the rack dimensions here describe
		// the same rack the descriptors use; each index is compared only with its upper bound.
		PalletRack rack = palletRacks[rowToRackIndex[row]];
		if (rowToRackRow[row] >= rack.numberOfRows() || position >= rack.numberOfPositions()
				|| level >= rack.numberOfLevels()) {
			return false;
		}
		return true;
	}

	public int getMaxPositions() {
		// The largest position count over all racks bounds the position scan in getFreeCell; racks
		// with fewer positions are skipped inside findFreeCellAt.
		int max = 0;
		for (PalletRack rack : palletRacks) {
			max = Math.max(max, rack.numberOfPositions());
		}
		return max;
	}

	@Override
	public Position getPositionInAisle(int row, int position, boolean atEntrance, Position returnValue) {
		// The aisle position comes from the descriptor for the translated row.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return rackDescr.getPositionInAisle(rowToRackRow[row], position, atEntrance, returnValue);
	}

	public PalletRack getPalletRack(int row) {
		// Returns the PalletRack that holds the given global row.
		return palletRacks[rowToRackIndex[row]];
	}

	/**
	 * Searches one position across the whole system: racks in order, and in each rack rows then
	 * levels, returning the first free cell with its row converted to global.
	 */
	private PalletRackLocation findFreeCellAt(int position) {
		for (int i = 0; i < palletRacks.length; i++) {
			RackDescriptor_xjal descriptor = descriptors[i];
			// A rack with no cell at this position is skipped: with 2 positions it has only
			// positions 0 and 1, so position 2 is never checked there.
			if (position < descriptor.numberOfPositions) {
				for (int row = 0; row < descriptor.numberOfRows; row++) {
					for (int level = 0; level < descriptor.numberOfLevels; level++) {
						if (descriptor.isFree(row, position, level)) {
							// rackIndexToRow[i] shifts the local row into the global numbering
							// used by every public method.
							return new PalletRackLocation(rackIndexToRow[i] + row, position, level);
						}
					}
				}
			}
		}
		return null;
	}

	public T removeFromCell(PalletRackLocation location, boolean check) {
		// Convenience overload that unpacks the location and reuses the coordinate version with
		// its hook and statistics update.
		return removeFromCell(location.row, location.position, location.level, check);
	}

	public int nFree(int row, int pos, int level) {
		// Free count for the cell, read from the descriptor of the translated row.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return rackDescr.nFree(rowToRackRow[row], pos, level);
	}

	@Override
	public Position getPositionAtCellEntry(int row, int position, int level, boolean atEntrance, Position returnValue) {
		// Entry position of the cell, again delegated for the local row.
		RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
		return rackDescr.getPositionAtCellEntry(rowToRackRow[row], position, level, atEntrance, returnValue);
	}

	/**
	 * Returns the first free cell (i.e, position available and not reserved), or <code>null</code> if there is none.
	 *
	 * @param ascending Determines to search for the first free cell in ascending or descending way.
	 * @return <code>location</code> Location of the first free cell.
	 */
	@Override
	public PalletRackLocation getFreeCell(boolean ascending) {
		// Position is the outermost search key, so the cell closest to position 0 (or to the last
		// position when descending) wins across all racks before rack, row and level order.
		int max = getMaxPositions();
		PalletRackLocation res;
		if (ascending) {
			// Ascending example: if rack A is free only at row 1, position 3, and rack B is free
			// at row 0, position 2, rack B's cell is returned because position 2 is scanned first.
			for (int i = 0; i < max; i++) {
				res = findFreeCellAt(i);
				if (res != null) {
					return res;
				}
			}
		} else {
			for (int i = max - 1; i >= 0; i--) {
				res = findFreeCellAt(i);
				if (res != null) {
					return res;
				}
			}
		}
		// null when no position in either direction yields a free cell.
		return null;
	}

	@Override
	public PalletRackLocation getCellOf(Agent agent) {
		// Racks are searched in order and i follows the rack index so the local row can be
		// shifted.
		int i = 0;
		for (RackDescriptor_xjal rackDescr : descriptors) {
			PalletRackLocation retVal = rackDescr.getCellOf(agent);
			if (retVal != null) {
				// The row of the location returned by the descriptor is changed in place from
				// local to global before it is returned.
				retVal.row += rackIndexToRow[i];
				return retVal;
			}
			++i;
		}
		return null;
	}

	@Override
	public PalletRackApproachDirection getApproachDirection(Agent agent, int row) {
		// a negative row searches the entire rack system
		if (row >= 0) {
			// A non-negative row asks only the rack that holds it, with its local row.
			RackDescriptor_xjal rackDescr = descriptors[rowToRackIndex[row]];
			return rackDescr.getApproachDirection(agent, rowToRackRow[row]);
		} else {
			for (RackDescriptor_xjal rackDescr : descriptors) {
				// Each rack is asked with -1, so each rack searches all of its own rows; the first
				// non-null answer, in rack order, is returned.
				PalletRackApproachDirection direct = rackDescr.getApproachDirection(agent, -1);
				if (direct != null) {
					return direct;
				}
			}
		}
		return null;
	}

	/**
	 * Number of rows. May be different from number of PalletRack blocks because one pallet rack might be represented by multiple rows!
	 */
	public int nRows() {
		// Sum of the row counts of all racks, taken from the table length, so it is only valid
		// after onStartup.
		return rowToRackIndex.length;
	}

	public int nPositions(int row) {
		// Dimensions are per rack, so rows from the same rack report the same value.
		RackDescriptor_xjal desc = descriptors[rowToRackIndex[row]];
		return desc.numberOfPositions;
	}

	public int nLevels(int row) {
		RackDescriptor_xjal desc = descriptors[rowToRackIndex[row]];
		return desc.numberOfLevels;
	}

	public int nDeepPositions(int row) {
		RackDescriptor_xjal desc = descriptors[rowToRackIndex[row]];
		return desc.numberOfDeepPositions;
	}

	/**
	 * Returns a randomly selected entity from the Rack System. If the Rack System is empty, returns <code>null</code>.
	 *
	 * @return A randomly selected entity from the Rack System.
	 */
	@Deprecated
	public T randomEntity() {
		// Kept for callers of the old name; it forwards to randomAgent.
		return randomAgent();
	}

	/**
	 * Returns a random agent in the RackSystem.
	 */
	public T randomAgent() {
		// The empty check keeps the index bound below from becoming -1.
		if (size() == 0) {
			return null;
		}
		// An index bounded by size() - 1 is drawn and mapped to an agent through the flattened
		// rack order of getByIndex.
		return getByIndex(uniform_discr(size() - 1));
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		// No public presentation is defined for this block.
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Fill colour of the icon background, shape 6.
	 */
	private static Color backgroundColor = new Color(0xFF7AA1D9, true);

	private static Color             highlightColor  = new Color(0xFF7AA1D9, true),
			                         shadowColor     = new Color(0xFF7AA1D9, true);

	/**
	 * smallFont is used for the slash text, shape 1.
	 */
	@MireMexInternalCodegenAPI
	private static Font smallFont = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	private static Font mediumFont;
	/**
	 * Chained assignment makes mediumFont and largeFont the same 10-point instance, used by shapes
	 * 3 and 4.
	 */
	@MireMexInternalCodegenAPI
	private static Font largeFont = mediumFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * These point arrays are built once and returned directly by getShapePointsDx and
	 * getShapePointsDy, so all instances share the same arrays.
	 */
	@MireMexInternalCodegenAPI
	private static double[] clickSensorDx = makeClickSensorDx();
	@MireMexInternalCodegenAPI
	private static double[] clickSensorDy = makeClickSensorDy();

	@MireMexInternalCodegenAPI
	private static double[] iconBackgroundDx = makeIconBackgroundDx();
	@MireMexInternalCodegenAPI
	private static double[] iconBackgroundDy = makeIconBackgroundDy();

	@MireMexInternalCodegenAPI
	private static double[] infoButtonDx = makeInfoButtonDx();
	@MireMexInternalCodegenAPI
	private static double[] infoButtonDy = makeInfoButtonDy();

	@MireMexInternalCodegenAPI
	private static double[] colorUtilizationDx = makeColorUtilizationDx();
	@MireMexInternalCodegenAPI
	private static double[] colorUtilizationDy = makeColorUtilizationDy();

	/* ========== Shape ids ========== */
	@MireMexInternalCodegenAPI
	private static int shapeIdTextSlash            = 1,
			           shapeIdClickSensor          = 2,
			           shapeIdInfoSizeCapacity     = 3,
			           shapeIdInfoUtilization      = 4,
			           shapeIdInfoGroup            = 5,
			           shapeIdIconBackground       = 6,
			           shapeIdBarUtilization       = 7,
			           shapeIdInfoButton           = 8,
			           shapeIdInfoButtonLine       = 9,
			           shapeIdLine2                = 10,
			           shapeIdLine3                = 11,
			           shapeIdRectangle1           = 12,
			           shapeIdRectangle3           = 13,
			           shapeIdLine4                = 14,
			           shapeIdLine7                = 15,
			           shapeIdMnemonic             = 16,
			           shapeIdColorUtilization     = 17,
			           shapeIdSpare                = 18;

	/**
	 * Group membership by shape id: group -1 holds the top-level icon shapes, group 5 holds the
	 * two info texts 3 and 4, and group 16 holds the lines and rectangles 10 to 15.
	 */
	@MireMexInternalCodegenAPI
	private static int[] emptyGroupContent = new int[0],
			             allGroupContent = new int[]{1, 2, 5, 6, 7, 8, 9, 16, 17}, infoGroupContent = new int[]{3, 4}, mnemonicGroupContent = new int[]{
			10, 11, 12, 13, 14, 15};

	/**
	 * Ids of the root shape and of the top-level group; getShapeGroupContent and getShapeType use
	 * them as 0 and -1.
	 */
	private static int rootShapeId = 0,
			groupShapeId = -1;

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int index, double mouseX, double mouseY) {
		// The cases are shape ids: 6 is the icon background, 8 the info button, 5 the info group
		// and 2 the click sensor.
		switch (id) {
			case 6:
				return true;
			case 8:
				// The info button toggles the counters on and off.
				if (isCountersVisible()) {
					setCountersVisible(false);
				} else {
					setCountersVisible(true);
				}
				return false;
			case 5:
				// Clicking the info group always hides the counters.
				setCountersVisible(false);
				return false;
			case 2:
				return true;
			default:
				break;
		}
		return super.onShapeClick(id, index, mouseX, mouseY);
	}

	@MireMexInternalCodegenAPI
	private static double[] makeClickSensorDx() {
		// Each point array's length matches getShapeNPoints for its shape: 6 here for the click
		// sensor, 5 for the background, 3 for the info button and 4 for the utilization colour.
		return new double[]{0, 0, 29, 38, 38, 8};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeClickSensorDy() {
		return new double[]{0, 10, 10, 1, -8, -8};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeIconBackgroundDx() {
		return new double[]{0, 0, 40, 40, 9};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeIconBackgroundDy() {
		return new double[]{0, 11, 11, -9, -9};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeInfoButtonDx() {
		return new double[]{0, -10, 6.123233995736766E-16};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeInfoButtonDy() {
		return new double[]{0, 10, 10};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeColorUtilizationDx() {
		return new double[]{0, 9, 9, 0};
	}

	@MireMexInternalCodegenAPI
	private static double[] makeColorUtilizationDy() {
		return new double[]{0, 0, -20, -11};
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		// The root shape 0 has no persistent object.
		switch (id) {
			case 0:
				return null;
		}
		return super.getPersistentShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		// Maps group ids to the membership arrays declared above; other ids fall to the
		// superclass.
		switch (id) {
			case 0:
				return emptyGroupContent;
			case 16:
				return mnemonicGroupContent;
			case 5:
				return infoGroupContent;
			case -1:
				return allGroupContent;
		}
		return super.getShapeGroupContent(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
		// Names for the shape ids; the shapes 3 to 9, 16 and 17 use icon-prefixed names.
		switch (id) {
			case 1:
				return "textSlash";
			case 10:
				return "line2";
			case 11:
				return "line3";
			case 12:
				return "rectangle1";
			case 13:
				return "rectangle3";
			case 14:
				return "line4";
			case 15:
				return "line7";
			case 3:
				return "iconInfoSizeCapacity";
			case 4:
				return "iconInfoUtilization";
			case 9:
				return "iconInfoButtonLine";
			case 8:
				return "iconInfoButton";
			case 5:
				return "iconInfo";
			case 2:
				return "iconClickSensor";
			case 16:
				return "iconMnemonic";
			case 6:
				return "iconBackground";
			case 7:
				return "iconBarUtilizationInstant";
			case 17:
				return "iconColorUtilization";
		}
		return super.getNameOfShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		// Ids -1, 0, 5 and 16 are groups; the rest are text, line, rectangle or polyline shapes.
		switch (id) {
			case -1:
				return SHAPE_GROUP;
			case 16:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_TEXT;
			case 10:
				return SHAPE_LINE;
			case 11:
				return SHAPE_LINE;
			case 12:
				return SHAPE_RECTANGLE;
			case 13:
				return SHAPE_RECTANGLE;
			case 14:
				return SHAPE_LINE;
			case 15:
				return SHAPE_LINE;
			case 3:
				return SHAPE_TEXT;
			case 4:
				return SHAPE_TEXT;
			case 9:
				return SHAPE_LINE;
			case 8:
				return SHAPE_POLYLINE;
			case 2:
				return SHAPE_POLYLINE;
			case 5:
				return SHAPE_GROUP;
			case 6:
				return SHAPE_POLYLINE;
			case 7:
				return SHAPE_RECTANGLE;
			case 17:
				return SHAPE_POLYLINE;
		}
		return super.getShapeType(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id) {
		switch (id) {
			case 17:
				// Shapes 17 and 4 read statsUtilization.mean(), so they are shown only while
				// statsUtilization exists.
				return statsUtilization != null;
			case 4:
				return statsUtilization != null;
			case 5:
				// The info group follows the counters flag toggled by the info button.
				return isCountersVisible();
		}
		return super.isShapeVisible(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int index) {
		// The four polylines are drawn closed.
		switch (id) {
			case 8:
				return true;
			case 2:
				return true;
			case 17:
				return true;
			case 6:
				return true;
		}
		return super.isShapeClosed(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int index) {
		// These counts must match the lengths of the point arrays returned below.
		switch (id) {
			case 8:
				return 3;
			case 2:
				return 6;
			case 17:
				return 4;
			case 6:
				return 5;
		}
		return super.getShapeNPoints(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index) {
		switch (id) {
			case 8:
				return infoButtonDx;
			case 2:
				return clickSensorDx;
			case 17:
				return colorUtilizationDx;
			case 6:
				return iconBackgroundDx;
		}
		return super.getShapePointsDx(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index) {
		switch (id) {
			case 8:
				return infoButtonDy;
			case 2:
				return clickSensorDy;
			case 17:
				return colorUtilizationDy;
			case 6:
				return iconBackgroundDy;
		}
		return super.getShapePointsDy(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int index) {
		// Shapes 12, 13, 8, 2, 17, 6 and 7 return a null line colour; the mnemonic lines and the
		// info button line are white.
		switch (id) {
			case 9:
				return UtilitiesColor.white;
			case 10:
				return UtilitiesColor.white;
			case 11:
				return UtilitiesColor.white;
			case 12:
				return null;
			case 13:
				return null;
			case 14:
				return UtilitiesColor.white;
			case 15:
				return UtilitiesColor.white;
			case 8:
				return null;
			case 2:
				return null;
			case 17:
				return null;
			case 6:
				return null;
			case 7:
				return null;
		}
		return super.getShapeLineColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int index) {
		switch (id) {
			case 1:
				return UtilitiesColor.black;
			case 12:
				return UtilitiesColor.white;
			case 13:
				return UtilitiesColor.white;
			case 3:
				return UtilitiesColor.blue;
			case 4:
				return UtilitiesColor.blue;
			case 17:
				// Colour chosen from mean utilization; this is only reached while shape 17 is
				// visible, that is while statsUtilization is non-null.
				return IndicatorColors.utilizationColor(statsUtilization.mean());
			case 8:
				return IndicatorColors.infoButtonColor;
			case 6:
				return backgroundColor;
			case 7:
				return IndicatorColors.barFillColor;
		}
		return super.getShapeFillColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index) {
		switch (id) {
			case 12:
				return LINE_STYLE_SOLID;
			case 13:
				return LINE_STYLE_SOLID;
			case 9:
				return LINE_STYLE_SOLID;
			case 10:
				return LINE_STYLE_SOLID;
			case 11:
				return LINE_STYLE_SOLID;
			case 14:
				return LINE_STYLE_SOLID;
			case 15:
				return LINE_STYLE_SOLID;
			case 8:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
			case 17:
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_SOLID;
			case 7:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int id, int index) {
		switch (id) {
			case 7:
				// A three-quarter turn in radians is applied to the utilization bar.
				return 4.71238898038469;
		}
		return super.getShapeRotation(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index) {
		switch (id) {
			case 1:
				return "/";
			case 3:
				// Text of the form size/capacity, or size [reserved]/capacity when any cell is
				// reserved, with format applied to each number.
				return ((reserved() > 0 ? format(size()) + " [" + format(reserved()) + "]" : format(size())) + "/"
						+ format(capacity()));
			case 4:
				// Mean utilization as a whole percent, truncated by the int cast: a mean of 0.257
				// gives 25.7, shown as 25%.
				return (((int) (statsUtilization.mean() * 100)) + "%");
		}
		return super.getShapeText(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int index) {
		// Slash text uses the 8-point font; the two info texts use the shared 10-point font.
		switch (id) {
			case 1:
				return smallFont;
			case 3:
				return mediumFont;
			case 4:
				return largeFont;
		}
		return super.getShapeFont(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int index) {
		switch (id) {
			case 1:
				return ALIGNMENT_CENTER;
			case 3:
				return ALIGNMENT_CENTER;
			case 4:
				return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index) {
		switch (id) {
			case 12:
				return -1;
			case 13:
				return -13;
			case 1:
				return 65;
			case 3:
				return 20;
			case 4:
				return 2;
			case 5:
				return 50;
			case 9:
				return 90;
			case 10:
				return -2;
			case 11:
				return 8;
			case 14:
				return -4;
			case 15:
				return -14;
			case 16:
				return 74;
			case 8:
				return 90;
			case 2:
				return 51;
			case 17:
				return 50;
			case 6:
				return 50;
			case 7:
				return 59;
		}
		return super.getShapeX(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index) {
		switch (id) {
			case 12:
				return -5;
			case 13:
				return -5;
			case 1:
				return 34;
			case 3:
				return 9;
			case 4:
				return -13;
			case 5:
				return 50;
			case 9:
				return 50;
			case 10:
				return 2;
			case 11:
				return -9;
			case 14:
				return -9;
			case 15:
				return 2;
			case 16:
				return 51;
			case 8:
				return 50;
			case 2:
				return 49;
			case 17:
				return 60;
			case 6:
				return 49;
			case 7:
				return 60;
		}
		return super.getShapeY(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int index) {
		switch (id) {
			case 12:
				return 6;
			case 13:
				return 6;
			case 7:
				// The bar width is recomputed from size() and capacity() on every query, so the
				// bar follows occupancy without stored state.
				return IndicatorColors.barWidth(size(), capacity(), false, 20);
		}
		return super.getShapeWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int index) {
		switch (id) {
			case 12:
				return 4;
			case 13:
				return 4;
			case 7:
				return 31;
		}
		return super.getShapeHeight(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int index) {
		// Line offsets from each line's start point; 11 and 14 are vertical, 10 and 15 horizontal,
		// and 9 is a diagonal.
		switch (id) {
			case 9:
				return -10;
			case 10:
				return 10;
			case 11:
				return 0;
			case 14:
				return 0;
			case 15:
				return 10;
		}
		return super.getShapeLineDx(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int index) {
		switch (id) {
			case 9:
				return 10;
			case 10:
				return 0;
			case 11:
				return 14;
			case 14:
				return 14;
			case 15:
				return 0;
		}
		return super.getShapeLineDy(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int index) {
		switch (id) {
			case 10:
				return 2;
			case 11:
				return 2;
			case 14:
				return 2;
			case 15:
				return 2;
		}
		return super.getShapeLineWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean selectMode, boolean clipItem) {
		// The superclass is always called with clipping turned on, whatever clipItem was passed.
		super.drawModelElements(panel, g, selectMode, true);
		drawParameters(panel, g, selectMode);
		drawVariables(panel, g, selectMode);
		drawFunctions(panel, g, selectMode);
		drawStatisticsElements(panel, g, selectMode);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean selectMode) {
		// Each parameter is drawn only outside select mode, at fixed coordinates that
		// inspectParameters must match for clicks to hit it; the four hooks are drawn with no
		// value and flag 4096.
		if (!selectMode) {
			drawParameter(panel, g, 350, 50, 10, 0, "palletRacks", palletRacks, 0);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 350, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 100, 10, 0, "drawMode", drawMode, 0);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 150, 10, 0, "onPut", null, 4096);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 200, 10, 0, "onRemove", null, 4096);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 250, 10, 0, "onReserve", null, 4096);
		}
		if (!selectMode) {
			drawParameter(panel, g, 350, 300, 10, 0, "onRelease", null, 4096);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawVariables(Panel panel, Graphics2D g, boolean selectMode) {
		if (!selectMode) {
			// Variable coordinates must match those tested in inspectVariables; the three
			// draw-mode constants are drawn with the flag set to true.
			drawPlainVariable(panel, g, 100, 150, 10, 0, "descriptors", descriptors, false);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 170, 10, 0, "rowToRackIndex", rowToRackIndex, false);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 190, 10, 0, "rowToRackRow", rowToRackRow, false);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 210, 10, 0, "rackIndexToRow", rackIndexToRow, false);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 300, 10, 0, "DRAW_DEFAULT", DRAW_DEFAULT, true);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 340, 10, 0, "DRAW_CENTER", DRAW_CENTER, true);
		}
		if (!selectMode) {
			drawPlainVariable(panel, g, 100, 320, 10, 0, "DRAW_TOPLEFT", DRAW_TOPLEFT, true);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean selectMode) {
		if (!selectMode) {
			// removeFromCell is drawn twice, at 750 and at 770, once for each overload.
			drawFunction(panel, g, 500, 750, 10, 0, "removeFromCell");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 300, 10, 0, "get");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 450, 10, 0, "put");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 200, 10, 0, "reserved");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 950, 10, 0, "nReserved");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 500, 10, 0, "getCellOf");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 850, 10, 0, "reserve");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 900, 10, 0, "release");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 600, 10, 0, "getFreeCell");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 800, 10, 0, "remove");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1400, 10, 0, "resetStats");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 250, 10, 0, "contains");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 50, 10, 0, "capacity");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 150, 10, 0, "hasSpace");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 650, 10, 0, "getPositionAtCell");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 100, 10, 0, "size");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 350, 10, 0, "getByIndex");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 550, 10, 0, "isFree");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1000, 10, 0, "cellExists");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1250, 10, 0, "getMaxPositions");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 700, 10, 0, "getPositionInAisle");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1300, 10, 0, "getPalletRack");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 770, 10, 0, "removeFromCell");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 570, 10, 0, "nFree");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 670, 10, 0, "getPositionAtCellEntry");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 520, 10, 0, "getApproachDirection");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1050, 10, 0, "nRows");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1100, 10, 0, "nPositions");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1150, 10, 0, "nLevels");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 1200, 10, 0, "nDeepPositions");
		}
		if (!selectMode) {
			drawFunction(panel, g, 500, 400, 10, 0, "randomAgent");
		}
	}

	@MireMexInternalCodegenAPI
	private void drawStatisticsElements(Panel panel, Graphics2D g, boolean selectMode) {
		if (!selectMode) {
			// Drawn at the point that inspectStatistics tests.
			drawStatistics(panel, g, 500, 1350, 15, 0, "statsUtilization", statsUtilization);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mx, double my, int modifiers, boolean alreadyClipped, boolean altHeld) {
		// Hit tests run in order, parameters, variables, then statistics; the first hit opens an
		// inspect window and stops the search.
		if (inspectParameters(panel, mx, my, alreadyClipped)) {
			return true;
		}
		if (inspectVariables(panel, mx, my, alreadyClipped)) {
			return true;
		}
		if (inspectStatistics(panel, mx, my, alreadyClipped)) {
			return true;
		}
		// The superclass is called with altHeld forced to true.
		return super.onClickModelAt(panel, mx, my, modifiers, alreadyClipped, true);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double mx, double my, boolean alreadyClipped) {
		// Each hit point repeats a draw point from drawParameters; moving one without the other
		// breaks the click.
		if (!alreadyClipped && modelElementContains(mx, my, 350, 50)) {
			panel.addInspect(350, 50, this, "palletRacks");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 350, 350)) {
			panel.addInspect(350, 350, this, "forceStatisticsCollection");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 350, 100)) {
			panel.addInspect(350, 100, this, "drawMode");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectVariables(Panel panel, double mx, double my, boolean alreadyClipped) {
		// Hit points mirror drawVariables, including the order 300, 340, 320 of the three
		// draw-mode constants.
		if (!alreadyClipped && modelElementContains(mx, my, 100, 150)) {
			panel.addInspect(100, 150, this, "descriptors");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 170)) {
			panel.addInspect(100, 170, this, "rowToRackIndex");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 190)) {
			panel.addInspect(100, 190, this, "rowToRackRow");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 210)) {
			panel.addInspect(100, 210, this, "rackIndexToRow");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 300)) {
			panel.addInspect(100, 300, this, "DRAW_DEFAULT");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 340)) {
			panel.addInspect(100, 340, this, "DRAW_CENTER");
			return true;
		}
		if (!alreadyClipped && modelElementContains(mx, my, 100, 320)) {
			panel.addInspect(100, 320, this, "DRAW_TOPLEFT");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectStatistics(Panel panel, double mx, double my, boolean alreadyClipped) {
		// Mirrors the statistics draw point at 500, 1350.
		if (!alreadyClipped && modelElementContains(mx, my, 500, 1350)) {
			panel.addInspect(500, 1350, this, "statsUtilization");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void structureHook() {
	}

	@MireMexInternalCodegenAPI
	private static void staticStructureHook() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends RackSystem> getPopulation() {
		// Narrows the population list type to RackSystem.
		return (AgentList<? extends RackSystem>) super.getPopulation();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<? extends RackSystem> agentsInRange(double radius) {
		// Narrows the list of agents within the radius to RackSystem.
		return (List<? extends RackSystem>) super.agentsInRange(radius);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Initial conditions for RackSystem are set up after the superclass creation step.
		super.doCreate();
		setupInitialConditions_xjal(RackSystem.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// The speed is set only on extensions that provide both spatial metrics and a space type.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// palletRacks must be non-null and non-empty, because the rest of this method reads its
		// length and elements.
		if (palletRacks == null || palletRacks.length == 0) {
			error(Messages.format(Messages.emptyParameterError, "palletRacks"));
		}
		// inverse index which you get first rowidx for each RackDescriptor_xjal
		descriptors = new RackDescriptor_xjal[palletRacks.length];
		rackIndexToRow = new int[palletRacks.length];
		// count rows!
		int countRows = 0;
		// First pass: one descriptor per rack comes from the settings, and each rack's first
		// global row is the running row count before its own rows are added. Racks with 2, 3 and 1
		// rows give rackIndexToRow {0, 2, 5} and 6 rows in total.
		for (int i = 0; i < palletRacks.length; i++) {
			PalletRack rack = palletRacks[i];
			descriptors[i] = getSettings().getPalletRackDescriptor_xjal(rack);
			rackIndexToRow[i] = countRows;
			countRows += rack.numberOfRows();
		}
		// Second pass fills the per-row tables in the same rack order: for the 2, 3, 1 example
		// rowToRackIndex is {0, 0, 1, 1, 1, 2} and rowToRackRow is {0, 1, 0, 1, 2, 0}.
		rowToRackIndex = new int[countRows];
		rowToRackRow = new int[countRows];
		int countRows2 = 0, countRacks = 0;
		for (PalletRack rack : palletRacks) {
			for (int i = 0; i < rack.numberOfRows(); i++) {
				rowToRackIndex[countRows2] = countRacks;
				rowToRackRow[countRows2] = i;
				countRows2++;
			}
			countRacks++;
		}
		// Statistics are set up last, replacing any object made before startup, so
		// statsUtilization exists only when statistics are collected.
		onForceStatisticsCollectionChange();
	}

	@MireMexInternalCodegenAPI
	private static void staticVariablesHook() {
	}
}
