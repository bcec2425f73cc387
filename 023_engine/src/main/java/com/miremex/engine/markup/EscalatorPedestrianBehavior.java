package com.miremex.engine.markup;

/**
 * How pedestrians behave on an escalator.
 */
public enum EscalatorPedestrianBehavior {
	ESCALATOR_STAY_ALL,
	ESCALATOR_WALK_ALL,
	ESCALATOR_WALK_ON_LEFT_SIDE,
	ESCALATOR_WALK_ON_RIGHT_SIDE,
}
