/*
 * Divides a rectangular area, padded on every side by readyZoneCells extra cells, into a
 * column-by-row array of equal square GridCells, and keeps each agent registered in the cell that
 * holds its position. Coordinates map to cells through the padded bounds. moveAgent compares the
 * looked-up cell with the one stored in the agent's PedExtension and moves the agent only when
 * they differ. traverseSegment walks the cells a straight segment crosses and hands each one to a
 * CellVisitor, which hitsAnyCell and cellsAlongSegment drive with PathSmoother and CellCollector.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class CellGrid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed [column][row]; each cell is built once in initGrid and records its own column, row
     * and bounds.
     */
    private GridCell cells[][];
    /**
     * Column count including readyZoneCells extra columns on each side; sizeY counts rows the same
     * way.
     */
    private int sizeX;
    private int sizeY;
    private double cellSize;
    private int neighbourRadius;
    /**
     * Padded extent, larger than the constructor's bounds by readyZoneCells cells per side; all
     * index arithmetic is relative to its minimum corner.
     */
    private CellBounds bounds;

    protected CellGrid(double lowerBoundX, double lowerBoundY, double upperBoundX, double upperBoundY,
            double cellSize, int readyZoneCells, int neighbourRadius) {

        this.neighbourRadius = neighbourRadius;

        // This local shadows the field; initGrid derives the padded field from it.
        CellBounds bounds =  new CellBounds(lowerBoundX, lowerBoundY, upperBoundX, upperBoundY);
        initGrid(cellSize, bounds, readyZoneCells);
    }

    protected final int getSizeX() {
        return sizeX;
    }

    protected final int getSizeY() {
        return sizeY;
    }

    protected final CellBounds getBounds() {
        return bounds;
    }

    protected final double getCellSize() {
        return cellSize;
    }

    private int getNeighbourRadius() {
        return neighbourRadius;
    }

    /**
     * Reads the cell stored as the agent's target through PedExtensionUtils, which is separate
     * from the dynamics cell that moveAgent maintains.
     */
    protected static GridCell getAgentCell(Agent agent) {

        return PedExtensionUtils.getTarget(agent);
    }

    protected final GridCell getCell(int column, int row) {
        return cells[column][row];
    }

    protected final GridCell getCellAt(PedPoint2D pedPoint2D) {
        return findCell(pedPoint2D.getX(), pedPoint2D.getY());
    }

    /**
     * Returns null if either coordinate lies outside the padded bounds or the extent has zero
     * width or height.
     */
    protected final GridCell findCell(double x, double y) {
        int column;
        int row;

        if ((column = indexX(x)) == -1) return null;
        if ((row = indexY(y)) == -1) return null;

        return getCell(column, row);
    }

    private int indexX(double x) {
        if (bounds.getWidth() == 0)
            return -1;

        if (!bounds.containsX(x))
            return -1;

        // With min X -2 and cell size 2, x = 5 gives floor(7 / 2) = column 3.
        return (int) Math.floor((x - bounds.getMinX()) / cellSize);
    }

    private int indexY(double y) {
        if (bounds.getHeight() == 0)
            return -1;

        if (!bounds.containsY(y))
            return -1;

        return (int) Math.floor((y - bounds.getMinY()) / cellSize);
    }

    protected final void reindexAgent(Agent agent) {
        // The agent's target is cleared before its dynamics cell is re-registered from its current
        // position.
        PedExtensionUtils.clearTarget(agent, null);
        moveAgent(agent);
    }

    protected static void removeAgent(Agent agent) {
        PedExtension ext = PedExtensionUtils.getExtension(agent);
        GridCell dynamicsInCell;
        if ((dynamicsInCell = ext.getDynamics()) != null) {
            dynamicsInCell.removeAgent(agent);
        }
        ext.setDynamics(null);
    }

    protected final void moveAgent(Agent agent) {
        PedExtension ext = PedExtensionUtils.getExtension(agent);

        GridCell foundCell = getCellAt(ext.getPositionVector());
        GridCell oldCell = ext.getDynamics();

        // Skips the remove and add when the cell is unchanged, including when the agent stays
        // outside the grid and both cells are null.
        if(foundCell == oldCell) return;

        if (oldCell != null) {
            oldCell.removeAgent(agent);
        }
        // A null cell means the position is outside the padded bounds, so the agent ends up in no
        // cell and its stored cell becomes null.
        if (foundCell != null) {
            foundCell.addAgent(agent);
        }
        ext.setDynamics(foundCell);
    }

    /**
     * Callback for traverseSegment; returning true ends the walk early.
     */
    interface CellVisitor {
        /**
         * @return true to stop iteration
         */
        boolean visit(GridCell cell);
    }

    // Visits the cells crossed by the segment in order until the visitor asks to stop
    private final void traverseSegment(double startX, double startY, double endX, double endY, CellVisitor v) {

        // A zero dx or dy makes a slope infinite or NaN, but those segments fall into the
        // same-column or same-row branches, which never use the slopes.
        double dx = endX - startX, dy = endY - startY;
        double k1 = dy/dx, k2 = dx/dy;

        // Endpoint indices are not range-checked, so both endpoints must lie inside the padded
        // bounds or getCell throws ArrayIndexOutOfBoundsException.
        int startCol = (int) Math.floor((startX - bounds.getMinX()) / cellSize);
        int startRow = (int) Math.floor((startY - bounds.getMinY()) / cellSize);
        int endCol = (int) Math.floor((endX - bounds.getMinX()) / cellSize);
        int endRow = (int) Math.floor((endY - bounds.getMinY()) / cellSize);

        if(startCol == endCol) {
            // Cells are visited in increasing row order, so a downward segment is walked from its
            // end point.
            if(startRow > endRow) {
                int temp = startRow;
                startRow = endRow;
                endRow = temp;
            }
            for(int row = startRow; row<=endRow; row++) {
                if(v.visit(getCell(startCol, row)))
                    return;
            }
        } else if(startRow == endRow) {
            if(startCol > endCol) {
                int temp = startCol;
                startCol = endCol;
                endCol = temp;
            }
            for(int col = startCol; col<=endCol; col++) {
                if(v.visit(getCell(col, startRow)))
                    return;
            }
        } else if(Math.abs(dx) >= Math.abs(dy)) {
            int startColTmp = startCol;
            int currRow = startRow;
            // Walking left to right from the left endpoint, so the row must start at that
            // endpoint's row.
            if(startColTmp > endCol) {
                int temp = startColTmp;
                startColTmp = endCol;
                endCol = temp;
                currRow = endRow;
            }

            double crossingY;
            double upperDeltaY, lowerDeltaY;

            for(int col = startColTmp; col<=endCol; col++) {
                if(v.visit(getCell(col, currRow)))
                    return;

                // Y where the line meets the right edge of column col. With cell size 1, min X 0,
                // start (0.5, 0.5) and end (3.5, 1.5), column 1 gives y = 0.5 + 1.5/3 = 1.0, which
                // reaches the top of row 0, so cell (1, 1) is visited before column 2.
                crossingY = k1*(bounds.getMinX() + ((col+1)* cellSize) - startX) + startY;
                lowerDeltaY = bounds.getMinY() + currRow * cellSize;
                upperDeltaY = bounds.getMinY() + (currRow+1) * cellSize;

                // A crossing exactly on a row edge counts as entering the neighbouring row, in
                // either direction.
                if(crossingY >= upperDeltaY) {
                    currRow++;
                    if(v.visit(getCell(col, currRow)))
                        return;
                } else if(crossingY <= lowerDeltaY) {
                    currRow--;
                    if(v.visit(getCell(col, currRow)))
                        return;
                }
            }
        } else {

            // Mirrors the horizontal case with x and y swapped: rows are walked upward and the
            // column shifts by at most one per row.
            int currColumn = startCol;
            int startRowTmp = startRow;
            if(startRowTmp > endRow) {
                int temp = startRow;
                startRowTmp = endRow;
                endRow = temp;
                currColumn = endCol;
            }

            double crossingX;
            double upperDeltaX, lowerDeltaX;

            for(int row = startRowTmp; row<=endRow; row++) {
                if(v.visit(getCell(currColumn, row)))
                    return;

                // X where the line meets the top edge of this row, compared with the current
                // column's left and right edges.
                crossingX = k2*(bounds.getMinY() + ((row+1)* cellSize) - startY) + startX;
                lowerDeltaX = bounds.getMinX() + currColumn * cellSize;
                upperDeltaX = bounds.getMinX() + (currColumn+1) * cellSize;

                if(crossingX >= upperDeltaX) {
                    currColumn++;
                    if(v.visit(getCell(currColumn, row)))
                        return;
                } else if(crossingX <= lowerDeltaX) {
                    currColumn--;
                    if(v.visit(getCell(currColumn, row)))
                        return;
                }
            }
        }
    }

    /**
     * Returns true only if the PathSmoother's nonEmpty flag is still false after the walk; the
     * endpoints have the same precondition as traverseSegment.
     */
    protected final boolean hitsAnyCell(double startX, double startY, double endX, double endY)
    {
        PathSmoother smoother = new PathSmoother(CellGrid.this);
        traverseSegment(startX, startY, endX, endY, smoother);
        return !smoother.nonEmpty;
    }

    /**
     * Returns the collector's own set after the walk.
     */
    protected final Set<GridCell> cellsAlongSegment(double startX, double startY, double endX, double endY)
    {
        CellCollector collector = new CellCollector(CellGrid.this);
        traverseSegment(startX, startY, endX, endY, collector);
        return collector.cells;
    }

    private void initGrid(double cellSize, CellBounds bounds, int readyZoneCells) {

        this.cellSize = cellSize;
        // The width is rounded up to whole cells, then padded: width 9, cell size 2 and one
        // ready-zone cell give ceil(4.5) + 2 = 7 columns.
        this.sizeX = (int) Math.ceil(bounds.getWidth() / cellSize) + readyZoneCells * 2;
        this.sizeY = (int) Math.ceil(bounds.getHeight() / cellSize) + readyZoneCells * 2;
        this.cells = new GridCell[sizeX][sizeY];

        if (sizeX == 0 || sizeY == 0) {
            return;
        }

        double effectiveLowerBoundX, effectiveLowerBoundY, effectiveUpperBoundX, effectiveUpperBoundY;

        effectiveLowerBoundX = bounds.getMinX() - readyZoneCells * cellSize;
        effectiveLowerBoundY = bounds.getMinY() - readyZoneCells * cellSize;
        // Upper bounds come from the rounded-up cell count, so they can extend past the requested
        // area: with the numbers above, min X is -2 and max X is -2 + 14 = 12, beyond 9 + 2 = 11.
        effectiveUpperBoundX = effectiveLowerBoundX + sizeX * cellSize;
        effectiveUpperBoundY = effectiveLowerBoundY + sizeY * cellSize;

        this.bounds = new CellBounds(effectiveLowerBoundX, effectiveLowerBoundY, effectiveUpperBoundX, effectiveUpperBoundY);

        double lowerBoundX, upperBoundX, lowerBoundY;

        for(int column = 0; column < sizeX; column++) {
            lowerBoundX = effectiveLowerBoundX + column*cellSize;
            upperBoundX = effectiveLowerBoundX + (column+1)*cellSize;

            for(int row=0; row < sizeY; row++) {
                lowerBoundY = effectiveLowerBoundY + row*cellSize;

                // Neighbouring cells compute their shared edges with the same formula, so rows and
                // columns meet without gaps.
                cells[column][row] = new GridCell(this, column, row,
                        new CellBounds(lowerBoundX, lowerBoundY,
                                upperBoundX, effectiveLowerBoundY + (row+1)* cellSize));
            }
        }
    }

    /**
     * Returns neighbour cells for specific cell.
     * Neighbourhood can be configured via {@link CellGrid#neighbourRadius} param.
     * Returns the cell itself if no neighbours found
     * @param column cell column index
     * @param row cell row index
     * @return cell's neighbours
     */
    protected final GridCell[] getNeighbours(int column, int row) {
        // Scans the square of side 2 * neighbourRadius + 1 centred on the cell, then filters it by
        // distance.
        int cStart = column - neighbourRadius;
        int rStart = row - neighbourRadius;
        int cEnd = column + neighbourRadius + 1;
        int rEnd = row + neighbourRadius + 1;
        List<GridCell> neighbours = new ArrayList<GridCell>();

        for (int i = cStart; i < cEnd; i++) {
            for (int j = rStart; j < rEnd; j++) {
                int dx = Math.abs(column - i);
                int dy = Math.abs(row - j);
                // Manhattan distance minus one for any diagonal offset: radius 1 keeps all 9 cells
                // of the 3 by 3 block, and radius 2 keeps 21 of 25, dropping the corners at
                // distance 3.
                double dist = dx + dy;
                if (dx != 0 && dy != 0)
                    dist--;

                if (dist > neighbourRadius) continue;
                // Offsets outside the grid are dropped, so edge cells get fewer neighbours.
                if (i < 0 || j < 0) continue;
                if (i >= getSizeX() || j >= getSizeY()) continue;

                neighbours.add(getCell(i, j));
            }
        }

        // The centre cell is at distance 0, so for a cell inside the grid this list is empty only
        // when neighbourRadius is negative and the loops do not run.
        if (neighbours.isEmpty()) {
            neighbours.add(getCell(column, row));
        }

        return neighbours.toArray(new GridCell[neighbours.size()]);
    }


    /**
     * Disposes every cell and drops the array and bounds, so lookups through this grid cannot
     * follow it.
     */
    private void clear() {
        for(int x=0; x<sizeX; x++) {
            for(int y=0; y<sizeY; y++) {
                GridCell cell = cells[x][y];
                cell.dispose();
            }
        }
        cells = null;
        bounds = null;
    }

}
