package com.miremex.serialization.imports.mdl;

/**
 * How the views of an imported model are placed next to each other.
 */
public enum ViewsArrangement {
	HORIZONTAL, VERTICAL, SQUARE_GRID
}
