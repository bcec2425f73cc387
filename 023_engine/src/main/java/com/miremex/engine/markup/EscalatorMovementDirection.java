package com.miremex.engine.markup;

/**
 * The direction an escalator moves in.
 */
public enum EscalatorMovementDirection {
	UP,
	DOWN
}
