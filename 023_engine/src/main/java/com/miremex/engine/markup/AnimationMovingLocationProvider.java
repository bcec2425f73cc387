package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * A place agents move along while they stay in a flowchart block: gives the position at a
 * distance along it.
 */
public interface AnimationMovingLocationProvider extends AnimationStaticLocationProvider {

	double length();

	Position getPosition(double offset, double length, Position out);
}
