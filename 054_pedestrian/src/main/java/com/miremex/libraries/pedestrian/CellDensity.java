/*
 * Tracks a smoothed occupancy density for one grid cell by listening to its GridCell. Each agent
 * arrival adds 1/capacity to this cell and a kernel-weighted share to each cached neighbor, and
 * each departure subtracts the same amounts. Capacity and the neighbor array are computed lazily
 * on first use from the owning DensityGrid and the cell's grid. Every stored change is rounded to
 * three decimals and passed to the registered PositionSetter listeners with the old and new value.
 * Updates flow only after registerWithCell, and dispose drops all references.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid cell both with number of agents and density
 */
@SuppressWarnings("serial")
final class CellDensity implements PedCallbacks, Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Densities at or below this value are stored as exactly 0, which also turns any negative
     * result into 0.
     */
    private static final double epsilon = 1e-3;
    @MireMexCustomSerialization private transient DensityGrid grid;
    @MireMexCustomSerialization private transient GridCell cell;
    @MireMexCustomSerialization private transient CellDensity[] neighbors;
    private List<PositionSetter> densityListeners;
    /**
     * capacity uses -1.0 to mean "not yet computed"; see getCapacity.
     */
    private double density, capacity;

    protected CellDensity(DensityGrid grid, GridCell cell) {
        this.grid = grid;
        this.cell = cell;
        this.capacity = -1.0;
        this.density = 0;
        this.densityListeners = new ArrayList<PositionSetter>(0);
    }

    private DensityGrid getGrid() {
        return grid;
    }

    private GridCell getCell() {
        return cell;
    }

    protected final int getRow() {
        return cell.getRow();
    }

    protected final int getColumn() {
        return cell.getColumn();
    }

    protected final CellBounds getParams() {
        return cell.getParams();
    }

    protected final double getDensity() {
        return density;
    }

    private void setDensity(double density) {
        double d = roundDensity(density);
        // The comparison uses the rounded value, so a change that rounds away is dropped without
        // notifying listeners: density 0.2 with a new value of 0.2004 stays 0.2 silently.
        if (this.density == d) return;
        double oldValue = this.density;
        this.density = (d <= epsilon ? 0 : d);
        notifyDensityChanged(oldValue, this.density);
    }

    /**
     * Rounds density value to {@link #epsilon}
     */
    private static double roundDensity(double d) {
        // Example: 0.12345 becomes 0.123, and 0.0004 becomes 0.
        return Math.round(d * 1000.0) / 1000.0;
    }

    private CellDensity[] getNeighbors() {
        if (neighbors == null) {
            neighbors = grid.getNeighborhood(cell.getRow(), cell.getColumn());
        }
        return neighbors;
    }

    private double getCapacity() {
        if (capacity == -1.0) {
            int neighborsCount = 0;
            for (CellDensity c : getNeighbors()) if (c != null) neighborsCount++;
            // Counts this cell plus its in-grid neighbors times one cell's area: with cell size 2
            // and 8 neighbors, capacity is 9 * 4 = 36, so one arrival adds 1/36, stored as 0.028.
            capacity = (neighborsCount + 1) * Math.pow(getCell().getGrid().getCellSize(), 2);
        }
        return capacity;
    }

    @Override
    public final void onArrive() {
        setDensity(getDensity() + 1./getCapacity());
        CellDensity[] neighbors = getNeighbors();
        for (int i = 0; i < neighbors.length; i++) {
            if (neighbors[i] == null) continue;
            // Neighbor shares are divided by this cell's capacity, not the neighbor's, and the
            // weight is chosen by position in the neighbor array.
            neighbors[i].setDensity(neighbors[i].getDensity() + grid.getKernelWeights()[i] / getCapacity());
        }
    }

    @Override
    public final void onLeave() {
        // Mirrors onArrive with the same amounts subtracted; a result at or below epsilon is
        // stored as 0 by setDensity.
        setDensity(getDensity() - 1./getCapacity());
        CellDensity[] neighbors = getNeighbors();
        for (int i = 0; i < neighbors.length; i++) {
            if (neighbors[i] == null) continue;
            neighbors[i].setDensity(neighbors[i].getDensity() - grid.getKernelWeights()[i] / getCapacity());
        }
    }

    @Override
    public final void onWait() { /* do nothing */ }

    @Override
    public final void onMove() { /* do nothing */ }

    protected final void registerWithCell() {
        getCell().addListener(this);
    }

    protected final void unregisterFromCell() {
        getCell().removeListener(this);
    }

    protected final void addDensityListener(PositionSetter listener) {
        densityListeners.add(listener);
    }

    @SuppressWarnings("unused")
	private void removeDensityListener(PositionSetter listener) {
        densityListeners.remove(listener);
    }

	private void notifyDensityChanged(double oldValue, double value) {
        for (int i = 0; i < densityListeners.size(); i++) {
            PositionSetter listener = densityListeners.get(i);
            listener.setPosition(this, oldValue, value);
        }
    }

    protected final void dispose() {
        densityListeners.clear();
        neighbors = null;
        grid = null;
        cell = null;
    }

}// class
