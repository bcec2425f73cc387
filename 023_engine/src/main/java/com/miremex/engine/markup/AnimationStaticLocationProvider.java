package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * A place agents are shown at while they stay in a flowchart block: gives the position of the
 * i-th of n agents.
 */
public interface AnimationStaticLocationProvider {

	Position getPosition(int index, int count, Position out);
}
