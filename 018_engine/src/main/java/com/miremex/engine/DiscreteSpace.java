/*
 * Places agents on a rectangular grid of cells, keeping each agent's row and column both in the
 * grid array and in the agent's discrete extension. The grid and its size are set by setupSpace;
 * methods that index cells rely on it having been called, since the constructor leaves the array
 * unassigned. Registration puts a new agent in a random free cell, and moves, swaps, removals and
 * layouts keep the array and the agents' stored positions matching. The emptyCellCount field is
 * kept equal to the number of null cells, and the random cell search depends on that count.
 */
package com.miremex.engine;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import static com.miremex.engine.internal.x.MessageTemplates.CELL_OCCUPIED;
import static com.miremex.engine.internal.x.MessageTemplates.CELL_OUT_OF_RANGE;
import static com.miremex.engine.internal.x.MessageTemplates.COLUMNS_LABEL;
import static com.miremex.engine.internal.x.MessageTemplates.DISCRETE_SPACE_HEADER;
import static com.miremex.engine.internal.x.MessageTemplates.EUCLIDEAN_NAME;
import static com.miremex.engine.internal.x.MessageTemplates.HEIGHT_LABEL;
import static com.miremex.engine.internal.x.MessageTemplates.NEGATIVE_GRID_SIZE;
import static com.miremex.engine.internal.x.MessageTemplates.NEGATIVE_SPACE_SIZE;
import static com.miremex.engine.internal.x.MessageTemplates.NEIGHBORHOOD_LABEL;
import static com.miremex.engine.internal.x.MessageTemplates.NON_EUCLIDEAN_NAME;
import static com.miremex.engine.internal.x.MessageTemplates.NO_EMPTY_CELL;
import static com.miremex.engine.internal.x.MessageTemplates.NULL_ARGUMENT;
import static com.miremex.engine.internal.x.MessageTemplates.ROWS_LABEL;
import static com.miremex.engine.internal.x.MessageTemplates.SPACE_TYPE_CONFLICT;
import static com.miremex.engine.internal.x.MessageTemplates.UNSUPPORTED_LAYOUT_TYPE;
import static com.miremex.engine.internal.x.MessageTemplates.WIDTH_LABEL;
import static com.miremex.engine.internal.x.TextConstants.LINE_SEPARATOR;

class DiscreteSpace extends AgentNetworkEnvironment implements ExtEnvironmentDiscrete {
    private static final long serialVersionUID = 8454639332839103915L;

    
    /**
     * Filled once in the static block and only read by supportsInterface_xjal.
     */
    private static final Set<Class<?>> supportedInterfaces;

    /**
     * Default neighborhood type for DiscreteSpace instances
     */
    static final NeighborhoodType defaultNeighborhood = NEIGHBORHOOD_EUCLIDEAN;

    static {
        // Registers the factory that builds this space; the factory reports a space-type conflict
        // through a.error when the agent already has an interactive environment extension, and
        // only then creates the discrete space.
        AgentExtensionFactory.register(ExtEnvironmentDiscrete.class, new AgentExtensionFactory() {
            public ExtEnvironmentDiscrete newSpace(Agent a) {
                final ExtEnvironmentInteractive iei = a.tryExt(EXT_ENVIRONMENT_INTERACTIVE);
                if (iei != null) {
                    a.error(SPACE_TYPE_CONFLICT, iei.getSpaceType().formatName(), SPACE_DISCRETE.formatName());
                }
                return new DiscreteSpace(a);
            }

            @Override
            public AgentExtension create(Agent a) {
                return newSpace(a);
            }
        });

        supportedInterfaces = getSupportedInterfaces_xjal(DiscreteSpace.class);
    }

    /**
     * Width and height start at 500, but the cell array stays unset until setupSpace allocates it.
     */
    public DiscreteSpace(Agent engine) {
        super(engine);
        width = 500;
        height = 500;
        neighborhoodType = defaultNeighborhood;
        layoutType = DEFAULT_LAYOUT_TYPE;
    }

    
    @MireMexInternalAPI
    @Override
    public boolean supportsInterface_xjal(Class<?> iface) {
        return supportedInterfaces.contains(iface);
    }

    /**
     * When agent is being added to the "parent" agent, he is placed in a random free cell of the discrete space
     *
     * @param child Agent that was just added and is being registered in this space
     */
    
    @Override
    @MireMexInternalAPI
    public void register_xjal(Agent child) {
        // The superclass registration runs first, so the agent is already known to the environment
        // before it gets a cell.
        super.register_xjal(child);
        CellPosition position = findEmptyCell(null);
        if (position == null) {
            this.error(NO_EMPTY_CELL);
        }
        // The chosen cell is written into the extension and into the grid, and the count drops by
        // one, keeping emptyCellCount equal to the number of null cells.
        ExtAgentDiscrete extAgent = child.ext(ExtAgentDiscrete.class);
        extAgent.setSpace(this.environment);
        extAgent.setRC_xjal(position.r, position.c);
        cells[position.r][position.c] = child;
        emptyCellCount--;
    }

    
    @MireMexInternalAPI
    @Override
    public void unregister_xjal(Agent child) {
        ExtAgentDiscrete extAgent = child.ext(ExtAgentDiscrete.class);
        int r = extAgent.getR();
        int c = extAgent.getC();
        // Free the cell only if it is still occupied by this agent
        if (cells[r][c] == child) {
            // Skipped when another agent now holds the cell, so an agent that has already moved or
            // been overwritten cannot clear someone else's cell or raise the empty count twice.
            cells[r][c] = null;
            emptyCellCount++;
        }
        super.unregister_xjal(child);
    }

    @MireMexInternalAPI
    @Override
    public void putAgent_xjal(Agent ags, int newR, int newC) {
        // The column bound is taken from row 0, since every row is allocated with the same length.
        if (newR < 0 || newR >= cells.length || newC < 0 || newC >= cells[0].length) {
            error(SharedUtils.formatSafe(CELL_OUT_OF_RANGE, newR, newC));
        }
        ExtAgentDiscrete extAgent = ags.ext(EXT_AGENT_DISCRETE);
        int oldR = extAgent.getR();
        int oldC = extAgent.getC();
        if (cells[newR][newC] != null) {
            // A move onto the agent's own current cell returns without changing anything; any
            // other occupied target is reported as an error.
            if (cells[newR][newC] == ags && oldR == newR && oldC == newC) return;
            error(CELL_OCCUPIED);
        }
        // Exceptions from reading the old cell, such as coordinates outside the current grid, are
        // swallowed, so the agent is still placed in the new cell.
        try {
            if (cells[oldR][oldC] == ags) {
                cells[oldR][oldC] = null;
                emptyCellCount++;
            }
        } catch (Exception ex) {}
        // For a move from (0,0) to (1,2) the count goes up once and down once, so it is unchanged;
        // an agent with no valid old cell lowers it by one.
        cells[newR][newC] = ags;
        extAgent.setRC_xjal(newR, newC);
        emptyCellCount--;
    }

    @Override
    public void setupSpace(double width, double height, int rows, int columns, NeighborhoodType neighborhoodType) {
        // Runs before anything is replaced, because a new array would drop every placed agent's
        // cell.
        checkNoAgents();
        if (width < 0 || height < 0) {
            throw new RuntimeException(NEGATIVE_SPACE_SIZE);
        }
        if (rows < 0 || columns < 0) {
            throw new RuntimeException(NEGATIVE_GRID_SIZE);
        }
        this.width = width;
        this.height = height;
        this.cells = new Agent[rows][columns];
        // Every new cell starts empty, so a 10 by 20 grid begins with 200 empty cells.
        this.emptyCellCount = rows * columns;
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
        // With width 500 and 20 columns each cell is 25.0 wide; with zero columns the double
        // division gives infinity or NaN rather than an exception.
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
        // Guards a grid with zero rows, where cells[0] does not exist.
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

    private CellPosition findEmptyCell(CellPosition reusePosition) {
        // Returns null as soon as the count shows no free cell, which register_xjal reports as an
        // error.
        if (emptyCellCount <= 0) {
            return null;
        }

        int spaceRows = spaceRows();
        int spaceColumns = spaceColumns();
        // The number of random probes grows with the occupied cells: a 10 by 10 grid with 60 empty
        // cells has 40 occupied, so maxTriesNum is 4 and the loop probes 5 times, because it runs
        // down to 0 inclusive.
        int maxTriesNum = (spaceRows * spaceColumns - this.emptyCellCount) / 10;
        for (int i = maxTriesNum; i >= 0; i--) {
            int trialRow = this.environment.uniform_discr(spaceRows - 1);
            int trialColumn = this.environment.uniform_discr(spaceColumns - 1);
            if (cells[trialRow][trialColumn] == null) {
                return reuseCellPosition(reusePosition, trialRow, trialColumn);
            }
        }

        // Random tries failed: pick the n-th empty cell in row order
        int emptyPos = this.environment.uniform_discr(this.emptyCellCount - 1);
        // The post-decrement compares emptyPos before lowering it, so emptyPos 2 skips two empty
        // cells and returns the third in row order.
        for (int i = 0; i < spaceRows; i++) {
            Agent[] row = cells[i];
            for (int j = 0; j < spaceColumns; j++) {
                if (row[j] == null) {
                    if (emptyPos-- == 0) {
                        return reuseCellPosition(reusePosition, i, j);
                    }
                }
            }
        }
        // Reached only when emptyCellCount is larger than the number of null cells found by the
        // scan.
        return null;
    }

    /**
     * Reuses the caller's object instead of allocating a new one, so the caller must read r and c
     * before the next search overwrites them.
     */
    private static CellPosition reuseCellPosition(CellPosition reusePosition, int newR, int newC) {
        if (reusePosition == null) {
            reusePosition = new CellPosition(newR, newC);
        } else {
            reusePosition.r = newR;
            reusePosition.c = newC;
        }
        return reusePosition;
    }

    @Override
    public Agent getAgentAtCell(int r, int c) {
        // There is no range check; indices outside the grid raise the array's own
        // ArrayIndexOutOfBoundsException.
        return cells[r][c];
    }

    @Override
    public void setLayoutType(LayoutType layoutType) {
        if (layoutType == null) {
            error(NULL_ARGUMENT, "type");
        }
        this.layoutType = layoutType;
    }

    @Override
    public LayoutType getLayoutType() {
        return this.layoutType;
    }

    /**
     * @see LayoutType for available types of layout
     */
    @Override
    public void applyLayout() {
        // Clean the cell data
        for (Agent[] cell : cells) {
            // The grid is emptied and the count reset before any layout, but the agents' stored
            // row and column are not touched until a layout case sets them again.
            Arrays.fill(cell, null);
        }
        this.emptyCellCount = spaceRows() * spaceColumns();
        Collection<Agent> agents = this.agents();
        int counter;
        switch(layoutType) {
            case LAYOUT_USER_DEFINED:
                // do nothing
                break;
            case LAYOUT_ARRANGED:
                counter = 0;
                // fill row by row
                for(Agent a:agents) {
                    // Agents are placed in row-major order: with 4 columns the seventh agent
                    // (counter 6) goes to row 1, column 2.
                    int ncols = this.cells[0].length;
                    ExtAgentDiscrete extAgent = a.ext(ExtAgentDiscrete.class);
                    int r = counter / ncols;
                    int c = counter % ncols;
                    extAgent.setRC_xjal(r, c);
                    cells[r][c] = a;
                    counter++;
                }
                // Subtracted once after the loop, one for each agent placed.
                this.emptyCellCount -= counter;
                break;
            case LAYOUT_RANDOM:
                environment.prepareRandomLayout();
                // A single position object is shared by every search in this loop, and each result
                // is copied into the agent and the grid before the next call.
                CellPosition reusePosition = new CellPosition();
                for(Agent a:agents){
                    CellPosition p = findEmptyCell(reusePosition);
                    a.ext(ExtAgentDiscrete.class).setRC_xjal(p.r, p.c);
                    this.cells[p.r][p.c] = a;
                    this.emptyCellCount--;
                }
                break;
            default:
                error(UNSUPPORTED_LAYOUT_TYPE);
        }
    }

    @MireMexInternalAPI
    @Override
    public String toStringSpace_xjal() {
        // The summary has one line each for width, height, rows, columns and neighborhood; the
        // last line has no trailing separator.
        StringBuilder result = new StringBuilder(DISCRETE_SPACE_HEADER).append(LINE_SEPARATOR);
        result.append(WIDTH_LABEL).append(Utilities.format(width)).append(LINE_SEPARATOR);
        result.append(HEIGHT_LABEL).append(Utilities.format(height)).append(LINE_SEPARATOR);
        result.append(ROWS_LABEL).append(Utilities.format(spaceRows())).append(LINE_SEPARATOR);
        result.append(COLUMNS_LABEL).append(Utilities.format(spaceColumns())).append(LINE_SEPARATOR);
        // Any neighborhood other than Euclidean is printed with the same non-Euclidean name.
        result.append(NEIGHBORHOOD_LABEL).append(neighborhoodType == NEIGHBORHOOD_EUCLIDEAN ?
                EUCLIDEAN_NAME : NON_EUCLIDEAN_NAME);

        return result.toString();
    }

    @Override
    public boolean isCellInsideSpace(int r, int c) {
        // Short-circuiting reads cells[0] only after r is known to be in range, so a grid with
        // zero rows returns false without indexing.
        return r >= 0 && r < cells.length && c >= 0 && c < cells[0].length;
    }

    @MireMexInternalAPI
    @Override
    public void swapAgents_xjal(int r1, int c1, int r2, int c2) {
        // Either cell may be empty; the occupied count does not change, so emptyCellCount is left
        // as it is.
        Agent a1 = cells[r1][c1];
        Agent a2 = cells[r2][c2];
        cells[r1][c1] = a2;
        cells[r2][c2] = a1;
        // Each non-null agent gets the other cell's coordinates, keeping its extension in line
        // with the swapped array.
        if (a1 != null) {
            a1.ext(EXT_AGENT_DISCRETE).setRC_xjal(r2, c2);
        }
        if (a2 != null) {
            a2.ext(EXT_AGENT_DISCRETE).setRC_xjal(r1, c1);
        }
    }

    @MireMexInternalAPI
    @Override
    public double cToX_xjal(int c) {
        // c * width is computed as a double before dividing, so with width 500 and 20 columns,
        // column 3 maps to 75.0, the left edge of that cell.
        return c * width / spaceColumns();
    }

    @MireMexInternalAPI
    @Override
    public double rToY_xjal(int r) {
        // Same mapping for rows: with height 500 and 10 rows, row 4 maps to 200.0.
        return r * height / spaceRows();
    }

    // Internal state

    /**
     * Space width
     */
    double width;

    /**
     * Space height
     */
    double height;

    /**
     * Space cells
     */
    Agent[][] cells;

    /**
     * Number of empty cells in grid
     */
    int emptyCellCount;

    /**
     * Neighborhood type used for this space
     */
    NeighborhoodType neighborhoodType = defaultNeighborhood;

    /**
     * Current layout type
     */
    LayoutType layoutType;
}
