package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * A markup element that can tell its center point.
 */
public interface HasCenterPoint {

	/**
	 * @param result the position to store the result in, or null for a new one
	 * @return the center point
	 */
	Position getCenter(Position result);
}
