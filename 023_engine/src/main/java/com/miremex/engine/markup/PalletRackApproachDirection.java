package com.miremex.engine.markup;

/**
 * The aisle from which a cell of a pallet rack is reached.
 */
public enum PalletRackApproachDirection {
	APPROACH_FROM_LEFT_AISLE,
	APPROACH_FROM_RIGHT_AISLE,
	APPROACH_FROM_BOTH_AISLES
}
