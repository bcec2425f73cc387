package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A piece of a path-like element's center line: a straight line or a pair of arcs.
 */
public interface PathSegment extends SegmentModel {

  double getLength();

  GPrecisionPoint getStart();

  GPrecisionPoint getEnd();

  /**
   * @return the same piece run the other way
   */
  PathSegment reversed();
}
