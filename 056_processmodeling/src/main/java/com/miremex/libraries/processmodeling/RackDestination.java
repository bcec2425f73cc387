package com.miremex.libraries.processmodeling;

/**
 * Where a rack block moves the entity and its units: to the base of the cell, to the aisle in front
 * of it, or up to the level of the cell.
 */
public enum RackDestination
{
	DEST_CELL_BASE,
	DEST_AISLE,
	DEST_CELL_LEVEL
}
