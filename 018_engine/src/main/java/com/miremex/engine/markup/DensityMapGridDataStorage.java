/*
 * Stores two density grids: the latest reported value per cell, and a peak that decays back toward
 * it. updateDensity can raise the peak, attenuate lowers it by a fixed step, and reset snaps it
 * back. Point queries map world coordinates to cells by origin and cell size.
 */
package com.miremex.engine.markup;

public class DensityMapGridDataStorage implements DensityMapDataStorage {

  private static final long serialVersionUID = 1403302628367720123L;

  private double[][] initialDensities;
  private double[][] currentDensities;
  int cellsX;
  int cellsY;
  private double originX;
  private double originY;
  private double cellSize;
  /**
   * Amount taken from each peak per attenuate call; a peak 0.3 above its reported value needs 300
   * calls to settle.
   */
  static final double attenuationStep = 0.001;

  DensityMapGridDataStorage(int cellsX, int cellsY, double originX, double originY, double cellSize) {
    this.cellsX = cellsX;
    this.cellsY = cellsY;
    this.originX = originX;
    this.originY = originY;
    this.cellSize = cellSize;
    initialDensities = new double[cellsX][cellsY];
    currentDensities = new double[cellsX][cellsY];
  }

  public double getDensity(int i, int j) {
    return currentDensities[i][j];
  }

  @Override
  public void attenuate() {
    for (int i = 0; i < cellsX; ++i) {
      for (int j = 0; j < cellsY; ++j) {
        double newDensity = currentDensities[i][j] - attenuationStep;
        double oldDensity = initialDensities[i][j];
        // The reported density is a floor, so decay never drops a cell below it.
        if (newDensity < oldDensity) {
          newDensity = oldDensity;
        }
        currentDensities[i][j] = newDensity;
      }
    }
  }

  double maximumDensityAt(double x, double y) {
    int i = cellX(x);
    int j = cellY(y);
    return currentDensities[i][j];
  }

  double currentDensityAt(double x, double y) {
    int i = cellX(x);
    int j = cellY(y);
    return initialDensities[i][j];
  }

  public void initializeDensity(int i, int j, double density) {
    initialDensities[i][j] = density;
    currentDensities[i][j] = density;
  }

  private int cellX(double x) {
    // Truncation toward zero maps points up to one cell left of the origin into cell 0; with
    // origin 0 and cell size 2, x 5.9 gives cell 2.
    return (int) ((x - originX) / cellSize);
  }

  private int cellY(double y) {
    return (int) ((y - originY) / cellSize);
  }

  boolean isOutOfBounds(double x, double y) {
    // Upper bounds are exclusive: with origin 0, cell size 2 and 10 cells, x 19.9 is inside and x
    // 20 is not.
    if (x < originX || x >= (originX + cellSize * cellsX)) {
      return true;
    }
    if (y < originY || y >= (originY + cellSize * cellsY)) {
      return true;
    }
    return false;
  }

  public void updateDensity(int i, int j, double density) {
    initialDensities[i][j] = density;
    // A lower value updates only the reported grid, which leaves the higher peak for attenuate to
    // bring down.
    if (currentDensities[i][j] > density) {
      return;
    }
    currentDensities[i][j] = density;
  }

  @Override
  public void reset() {
    for (int i = 0; i < cellsX; ++i) {
      for (int j = 0; j < cellsY; ++j) {
        currentDensities[i][j] = initialDensities[i][j];
      }
    }
  }
}
