package com.miremex.ui;

/**
 * A curved piece of a segmented markup element's center line: the arc leaving its start and the
 * arc arriving at its end.
 */
public interface DoubleArcSegmentModel extends SegmentModel {

  ArcParams primaryArc();

  ArcParams secondaryArc();
}
