package com.miremex.ui;

/**
 * The kind of shapes a conversion to markup takes from a drawing.
 */
public enum ElementType {
	/** open lines (polylines, GIS routes) */
	LINE
}
