package com.miremex.ui;

/**
 * A straight piece of a segmented markup element's center line.
 */
public interface LineSegmentModel extends SegmentModel {
}
