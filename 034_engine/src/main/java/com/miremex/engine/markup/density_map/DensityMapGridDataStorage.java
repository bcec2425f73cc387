/*
 * Stores density data for a rectangular grid of square cells laid out from an origin point, and
 * creates each cell's DensityMapData only when the cell first receives a density. The integer
 * methods address cells by column and row. The double-argument methods first map world coordinates
 * to a cell by truncating the offset from the origin divided by cellSize. Empty cells read as 0
 * through the shared helpers, and the reset and attenuation hooks visit only cells that have data.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class DensityMapGridDataStorage extends AbstractDensityMapDataStorage {
    private static final long serialVersionUID = 1403302628367720123L;
    /**
     * Indexed [column][row]; entries stay null until setDensity touches them.
     */
    private DensityMapData[][] grid;
    private final int cellsX;
    private final int cellsY;
    private final double originX;
    private final double originY;
    private final double cellSize;

    public DensityMapGridDataStorage(Agent agent, int cellsX, int cellsY, double originX, double originY,
                                     double cellSize, DensityMapDisplayedValue displayedValueType,
                                     DensityMapAttenuationType attenuationType, double window, double startTime) {
        super(agent, displayedValueType, attenuationType, window, startTime);
        this.cellsX = cellsX;
        this.cellsY = cellsY;
        this.originX = originX;
        this.originY = originY;
        this.cellSize = cellSize;
        // Cells start empty, so an unused cell holds no DensityMapData.
        this.grid = new DensityMapData[cellsX][cellsY];
    }

    /**
     * Takes cell indices, not coordinates, and returns the mode-dependent displayed value.
     */
    public double getValue(int x, int y) {
        return displayedValue(grid[x][y]);
    }

    public double getCompleteValue(double x, double y, DensityMapDisplayedValue displayedValue) {
        // cellX and cellY do not check bounds, so isOutside is what decides whether a point may be
        // looked up.
        int gridX = cellX(x);
        int gridY = cellY(y);
        return completeValue(grid[gridX][gridY], displayedValue);
    }

    public double getWindowValue(double x, double y, DensityMapDisplayedValue displayedValue) {
        int gridX = cellX(x);
        int gridY = cellY(y);
        return windowValue(grid[gridX][gridY], displayedValue);
    }

    /**
     * Returns current density in given point {x, y} of density map cell
     * @param x - x coordinate of the point
     * @param y - y coordinate of the point
     * @return current density in x, y point
     */
    public double getCurrentDensity(double x, double y) {
        int gridX = cellX(x);
        int gridY = cellY(y);
        return grid[gridX][gridY] == null ? 0 : grid[gridX][gridY].currentDensity();
    }

    public void initializeDensity(int x, int y, double density) {
        setDensity(x, y, density);
    }

    private int cellX(double x) {
        // Example: origin 10, cellSize 2 and x = 15 give (15 - 10) / 2 = 2.5, which the cast
        // truncates toward zero to column 2.
        return (int) ((x - originX) / cellSize);
    }

    private int cellY(double y) {
        return (int) ((y - originY) / cellSize);
    }

    public boolean isOutside(double x, double y) {
        // Lower bounds are inclusive, upper bounds exclusive.
        if (x < originX || x >= originX + (cellSize * cellsX))
            return true;
        if (y < originY || y >= originY + (cellSize * cellsY))
            return true;
        return false;
    }

    public void setDensity(int x, int y, double density) {
        // The first reading creates the cell seeded with that reading; updateDensity then sees no
        // change and adds nothing more.
        if (grid[x][y] == null) {
            grid[x][y] = createData(density);
        }
        updateDensity(grid[x][y], density);
    }

    @Override
    protected void resetDensities(double time) {
        // Null cells have nothing to reset.
        for (DensityMapData[] density : grid) {
            for (DensityMapData mapDensity : density) {
                if (mapDensity != null) {
                    mapDensity.resetFull(time);
                }
            }
        }
    }

    @Override
    protected void attenuateLinear(double attenuationAmount) {
        // Skips when the grid or its first column is absent.
        if (grid == null || grid[0] == null) return;
        for (DensityMapData[] dma : grid) {
            for (DensityMapData dm : dma) {
                if (dm != null) {
                    dm.linearAttenuation(attenuationAmount);
                }
            }
        }
    }

    int getCellsX() {
        return cellsX;
    }

    int getCellsY() {
        return cellsY;
    }
}
