package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.util.EclipsePrecisionPointList;

/**
 * The editor's list of points with double coordinates (a draw2d point list); the object model
 * keeps such points in a {@link GPrecisionPointList}.
 */
public class PrecisionPointList extends EclipsePrecisionPointList {
  private static final long serialVersionUID = 1L;

  public PrecisionPointList() {
  }

  /**
   * @param points x, y pairs
   */
  public PrecisionPointList(double[] points) {
    super(points);
  }
}
