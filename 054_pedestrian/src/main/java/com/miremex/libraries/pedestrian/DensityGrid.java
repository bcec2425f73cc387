/*
 * Builds one CellDensity per cell of a CellGrid and gives them the shared neighborhood shape and
 * kernel weights used to spread each agent's contribution. The neighborhood is every cell within
 * radius under a distance where a diagonal step costs one less than its Manhattan length, clipped
 * to the grid bounds. setActive attaches or detaches all density cells as listeners on their grid
 * cells, so densities change only while the grid is active. dispose deactivates, disposes each
 * cell and releases the arrays.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
final class DensityGrid implements Serializable {
	private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization private transient CellGrid space;
    private int radius, rows, columns;
    private boolean active;
    private CellDensity[][] cells;
    private double[] kernelWeights;

    protected DensityGrid(CellGrid space, int radius, boolean isActive) {
        this.space = space;
        // active starts as false so that setActive(isActive) below really registers every cell
        // when asked to. The cells must be allocated before that call.
        this.active = false;
        this.radius = radius;
        allocateCells();
        buildKernelWeights();
        setActive(isActive);
    }

    private CellGrid getSpace() {
        return space;
    }

    protected final int getRows() {
        return rows;
    }

    protected final int getColumns() {
        return columns;
    }

    protected final CellBounds getParams() {
        return space.getBounds();
    }

    /**
     * No bounds check: row must be in [0, rows) and column in [0, columns).
     */
    protected final CellDensity getCell(int row, int column) {
        return cells[row][column];
    }

    /**
     * Returns null when space.findCell finds no cell for the coordinates.
     */
    protected final CellDensity getCellAt(double x, double y) {
        GridCell c = space.findCell(x, y);
        if (c == null) return null;
        return getCell(c.getRow(), c.getColumn());
    }

    private boolean isActive() {
        return active;
    }

    protected final void setActive(boolean active) {
        // Repeating the current state is a no-op, so a density cell is not added twice as a
        // listener of the same grid cell.
        if (isActive() == active) return;
        for (int i = 0; i < getRows(); i++) {
            for (int j = 0; j < getColumns(); j++) {
                CellDensity cell = getCell(i, j);
                if (active) cell.registerWithCell();
                else cell.unregisterFromCell();
            }
        }
        this.active = active;
    }

    protected final double[] getKernelWeights() {
        return kernelWeights;
    }

    private void allocateCells() {
        // Rows follow the space's X size and columns its Y size, matching the indexes passed to
        // space.getCell(i, j).
        this.rows = this.space.getSizeX();
        this.columns = this.space.getSizeY();
        this.cells = new CellDensity[this.rows][this.columns];
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                GridCell gridCell = this.space.getCell(i, j);
                this.cells[i][j] = new CellDensity(this, gridCell);
            }
        }
    }

    /**
     * Ugly way to brute-force create range mask for kernels
     */
    private void buildKernelWeights() {
        List<Double> weights = new ArrayList<Double>();
        final int r = this.radius;
        // Trace with radius 1: the loops visit a 4 by 4 block, skip index (1,1), and keep only the
        // eight cells around it whose corrected distance is 1, giving eight weights, each 1.
        final int dim = 2 * radius + 2;
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < dim; j++) {
                if (r == i && r == j) continue;
                final int xDiff = Math.abs(r - i);
                final int yDiff = Math.abs(r - j);
                double cellDistance = xDiff + yDiff;
                // correction for diagonal - without it, it looks more like a diamond
                if (xDiff != 0 && yDiff != 0) cellDistance -= 1;
                if (cellDistance > radius) continue;
                weights.add(1d);
            }
        }
        kernelWeights = new double[weights.size()];
        // Copies the boxed list into the primitive array read by CellDensity.
        for (int i = 0; i < weights.size(); i++) kernelWeights[i] = weights.get(i);
    }

    /**
     * Returns list of neighbor cells accounting for radius of effect
     */
    protected final CellDensity[] getNeighborhood(int row, int column) {
        // The half-open ranges [row - radius, row + radius + 1) cover a square of side 2 * radius
        // + 1 centred on the cell.
        final int r1 = row - radius;
        final int c1 = column - radius;
        final int r2 = row + radius + 1;
        final int c2 = column + radius + 1;
        List<CellDensity> list = new ArrayList<CellDensity>();
        for (int i = r1; i < r2; i++) {
            for (int j = c1; j < c2; j++) {
                if (i == row && j == column) continue;
                final int xDiff = Math.abs(row - i);
                final int yDiff = Math.abs(column - j);
                double cellDistance = xDiff + yDiff;
                // correction for diagonal - without it, it looks more like a diamond
                if (xDiff != 0 && yDiff != 0) --cellDistance;
                // With radius 2, offset (2,1) has corrected distance 2 and is kept, while the
                // corner (2,2) has distance 3 and is dropped.
                if (cellDistance > radius) continue;
                // Off-grid positions are skipped, so with radius 1 a corner cell gets only three
                // neighbors and the array length depends on position.
                if (i < 0 || j < 0 || i >= getRows() || j >= getColumns()) continue;
                CellDensity cell = getCell(i, j);
                list.add(cell);
            }
        }
        return list.toArray(new CellDensity[list.size()]);
    }

    private void dispose() {
        // Deactivating first detaches the density cells from their grid cells before each one
        // clears its own references.
        setActive(false);
        for (int i = 0; i < getRows(); i++) {
            for (int j = 0; j < getColumns(); j++) {
                CellDensity cell = getCell(i, j);
                cell.dispose();
            }
        }
        space = null;
        cells = null;
        kernelWeights = null;
    }

}// class
