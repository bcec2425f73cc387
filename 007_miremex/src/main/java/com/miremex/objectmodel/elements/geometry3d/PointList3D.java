package com.miremex.objectmodel.elements.geometry3d;

/**
 * The editor's list of the points of a line in space (a draw2d point list); the object model keeps
 * such points in a {@link GPointList3D}. The points its callers add carry no height.
 */
public class PointList3D extends PrecisionPointList {
  private static final long serialVersionUID = 1L;
}
