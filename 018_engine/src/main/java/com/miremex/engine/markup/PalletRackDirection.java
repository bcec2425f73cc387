package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Pallet rack direction enumeration
 */
public enum PalletRackDirection {
  /**
   * Bottom left position is used for start location
   */
  PALLET_RACK_NO_DIRECTION(2, 1),
  /**
   * Top right position is used for start location
   */
  PALLET_RACK_RIGHT_TO_LEFT(2, 1) {
    // Mirrors y across the rack depth and faces the other way: +π/2 instead of −π/2. With a depth
    // of 10, y = 2 becomes 8.
    @Override
    void computeLocation(PalletRack palletRack, int row, int position, int level, double x, double y, boolean first, Position tmp) {
      super.computeLocation(palletRack, row, position, level, x, y, first, tmp);
      tmp.y = palletRack.depth - y;
      tmp.rotation = StrictMath.PI / 2;
    }
  },
  /**
   * Top left position is used for start location
   */
  PALLET_RACK_LEFT_TO_RIGHT(2, 1) ;

  private final int aisles;
  private final int rows;

  PalletRackDirection(int aisles, int rows) {
    this.aisles = aisles;
    this.rows = rows;
  }

  /**
   * Number of markup aisles
   * @return 2
   */
  public int numberOfAisles() {
    // Every constant is built with 2 aisles and 1 row.
    return aisles;
  }

  /**
   * Number of markup rows
   * @return 1
   */
  public int numberOfRows() {
    return rows;
  }

  final void locate(PalletRack palletRack, int row, int position, int level, double x, double y, boolean first, Position tmp) {
    // Overrides only set x, y, z and rotation. Vertical rotation and the conversion out of rack
    // coordinates are always applied here afterwards.
    computeLocation(palletRack, row, position, level, x, y, first, tmp);
    tmp.verticalRotation = 0;
    palletRack.convertPosition(tmp);
  }

  void computeLocation(PalletRack palletRack, int row, int position, int level, double x, double y, boolean first, Position tmp){
    // pallet rack is local coordinates.
    tmp.x = position * palletRack.cellWidth + x;
    // x is offset by whole cells. Position 3 with a cell width of 2 and x = 0.5 gives 6.5.
    tmp.y = y;
    // Level 0 is at height 0; each level adds one levelHeight.
    tmp.z = level * palletRack.levelHeight;
    tmp.rotation = -StrictMath.PI / 2;
  }


}
