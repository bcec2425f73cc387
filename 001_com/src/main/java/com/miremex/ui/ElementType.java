package com.miremex.ui;

/**
 * The kind of shapes a conversion to markup takes from a drawing.
 */
public enum ElementType {
	/** lines (polylines, GIS routes), closed figures and points */
	LINE
}
