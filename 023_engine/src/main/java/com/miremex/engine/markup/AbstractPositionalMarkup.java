package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/**
 * A markup element placed at a point of its space.
 */
public interface AbstractPositionalMarkup {

	double getX();

	double getY();

	double getZ();

	Agent getSpace();

	boolean isVisible();
}
