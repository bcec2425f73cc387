package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;

/**
 * Outlines of connectable markup that paths are checked against.
 */
public final class ConnectablePointCalculator {

  private ConnectablePointCalculator() {
  }

  /**
   * @param withAisles whether the aisles along the storage count as part of it
   * @return the four corners (x, y pairs, absolute) of the area the storage takes in its own layout
   */
  public static double[] getStorageCorners(OMStorage storage, boolean withAisles) {
    return getStorageCornersOfType(storage, storage.getType(), withAisles);
  }

  /**
   * @param type the layout the area is computed for: racks with one aisle, two aisles or two racks
   *             around an aisle
   * @param withAisles whether the aisles count as part of the area
   * @return the four corners (x, y pairs, absolute) of the area, turned with the storage
   */
  public static double[] getStorageCornersOfType(OMStorage storage, StorageTypeEnum type, boolean withAisles) {
    double depth = storage.getDepth();
    double aisle = withAisles ? storage.getAisleWidth() : 0;
    double top = 0;
    double bottom = depth;
    if (type != null) {
      switch (type) {
        case oneAisle:
          if (storage.isAisleBelow()) {
            bottom += aisle;
          } else {
            top -= aisle;
          }
          break;
        case twoAisles:
          top -= aisle;
          bottom += aisle;
          break;
        case twoStorages:
          bottom = 2 * depth + storage.getAisleWidth();
          break;
        default:
          break;
      }
    }
    double w = storage.getWidth();
    double[] local = {0, top, w, top, w, bottom, 0, bottom};
    double cos = Math.cos(storage.getRotation()), sin = Math.sin(storage.getRotation());
    double[] corners = new double[8];
    for (int i = 0; i < 4; i++) {
      double x = local[2 * i], y = local[2 * i + 1];
      corners[2 * i] = storage.getX() + x * cos - y * sin;
      corners[2 * i + 1] = storage.getY() + x * sin + y * cos;
    }
    return corners;
  }
}
