package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * A place that shows several agents at once (a node, an area, a path, a GIS point or region):
 * the blocks place the agents they hold at its slots.
 */
public interface AnimationStaticLocationProvider {

	/**
	 * The position of slot {@code index} of {@code count} slots.
	 *
	 * @param out the position to fill, or null for a new one
	 * @return the filled position
	 */
	Position getPosition(int index, int count, Position out);
}
