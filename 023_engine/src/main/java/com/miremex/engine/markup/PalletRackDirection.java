package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Each constant carries an aisle count and a row count. All of them are currently 2 and 1.
 */
public enum PalletRackDirection {
  PALLET_RACK_NO_DIRECTION(2, 1),
  PALLET_RACK_RIGHT_TO_LEFT(2, 1) {
    @Override
    void computePosition(PalletRack palletRack, int row, int aisle, int quadrant,
                         double xc, double yc, boolean leftQuadrant, Position p) {
      super.computePosition(palletRack, row, aisle, quadrant, xc, yc, leftQuadrant, p);
      // Mirrors y across the rack depth and turns the heading to π/2. With depth 10, yc 2 gives y
      // 8.
      p.y = palletRack.depth - yc;
      p.rotation = Math.PI / 2;
    }
  },
  PALLET_RACK_LEFT_TO_RIGHT(2, 1);

  private final int aisles;
  private final int rows;

  PalletRackDirection(int numberOfAisles, int numberOfRows) {
    this.aisles = numberOfAisles;
    this.rows = numberOfRows;
  }

  public int numberOfAisles() {
    return aisles;
  }

  public int numberOfRows() {
    return rows;
  }

  /**
   * Puts the position to a pallet rack cell taking direction into account.
   *
   * @param palletRack   pallet rack
   * @param row          row index
   * @param aisle        cell index along the rack
   * @param quadrant     level index
   * @param xc           offset X
   * @param yc           offset Y
   * @param leftQuadrant side flag
   * @param p            a position instance
   */
  final void placePosition(PalletRack palletRack, int row, int aisle, int quadrant,
                           double xc, double yc, boolean leftQuadrant, Position p) {
    computePosition(palletRack, row, aisle, quadrant, xc, yc, leftQuadrant, p);
    // Reset because the position object may be reused.
    p.verticalRotation = 0;
    // Coordinates are built in rack-local space, then moved to world space last; the heading is
    // rack-relative, so the rack's own rotation is added to it.
    palletRack.toWorldPoint(p);
    p.rotation += palletRack.getRotation();
  }

  void computePosition(PalletRack palletRack, int row, int aisle, int quadrant,
                       double xc, double yc, boolean leftQuadrant, Position p) {
    // Example: cellWidth 10, aisle 3, xc 5 gives x 35. The level index times levelHeight gives z.
    p.x = aisle * palletRack.cellWidth + xc;
    p.y = yc;
    p.z = quadrant * palletRack.levelHeight;
    p.rotation = -Math.PI / 2;
  }
}
