package com.miremex.engine.markup;

/**
 * How the inside of a wall is drawn.
 */
public enum WallFillingType {
	WALL_FILL_NONE,
	WALL_FILL_SOLID,
	WALL_FILL_HATCHING
}
