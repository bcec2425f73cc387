package com.miremex.engine.markup;

/**
 * A markup element that can tell the rectangle it covers in its space.
 */
public interface HasBoundingRectangle {

	BoundingRectangle getBoundingRectangle();
}
