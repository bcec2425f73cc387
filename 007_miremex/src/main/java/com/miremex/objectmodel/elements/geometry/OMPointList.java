package com.miremex.objectmodel.elements.geometry;

import java.util.Iterator;

/**
 * An ordered list of points, such as the vertices of a polyline or a transition.
 */
public interface OMPointList<P extends OMPoint> {

  int size();

  P get(int index);

  /**
   * Writes the point at index into point and returns it.
   */
  OMPoint get(OMPoint point, int index);

  OMPointList<?> getCopy();
  void setPoint(OMPoint point, int index);
  P getFirstPoint();

  /** @return the points in their order */
  Iterator<P> iterator();
}
