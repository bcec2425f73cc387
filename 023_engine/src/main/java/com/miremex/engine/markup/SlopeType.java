package com.miremex.engine.markup;

/**
 * How a slope is given: by a line with its rise, or by its horizontal and vertical angles.
 */
public enum SlopeType {
	SLOPE_TYPE_LINE,
	SLOPE_TYPE_ANGLE
}
