package com.miremex.ui;

/**
 * A piece of the center line of a segmented markup element, as the code generators see it: a
 * straight line ({@link LineSegmentModel}) or a pair of arcs ({@link DoubleArcSegmentModel}).
 */
public interface SegmentModel {
}
