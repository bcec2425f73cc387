package com.miremex.engine.markup;

/**
 * What pedestrians do on an escalator: all stand, all walk, or walk on one side and stand on the other.
 */
public enum EscalatorPedestrianBehavior {
	ESCALATOR_STAY_ALL,
	ESCALATOR_WALK_ALL,
	ESCALATOR_WALK_ON_LEFT_SIDE,
	ESCALATOR_WALK_ON_RIGHT_SIDE
}
