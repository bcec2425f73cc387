package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * A place with a length that agents are shown moving along (a path, a GIS route): the blocks place
 * an agent at the offset it has covered.
 */
public interface AnimationMovingLocationProvider extends AnimationStaticLocationProvider {

	/**
	 * The length along which agents move.
	 */
	double length();

	/**
	 * The position at offset {@code offset} of {@code length} along this place.
	 *
	 * @param out the position to fill, or null for a new one
	 * @return the filled position
	 */
	Position getPosition(double offset, double length, Position out);
}
