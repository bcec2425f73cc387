package com.miremex.engine.markup;

/**
 * From which aisle the cells of a pallet rack row are reached.
 */
public enum PalletRackApproachDirection
{
	APPROACH_FROM_LEFT_AISLE,
	APPROACH_FROM_RIGHT_AISLE,
	APPROACH_FROM_BOTH_AISLES
}
