package com.miremex.engine.markup;

/**
 * How an area node places the agents inside it: at random points, arranged in a grid, or at its
 * attractors.
 */
public enum PositionChoiceMode {
	POSITION_CHOICE_RANDOM,
	POSITION_CHOICE_ARRANGED,
	POSITION_CHOICE_BY_ATTRACTORS
}
