package com.miremex.dxf;

/**
 * The kind of a figure read from a CAD drawing for conversion into markup.
 */
public enum DrawType {
	/** an open line or polyline */
	LINE,
	/** an arc or another curve, as a line through points on it */
	CURVE,
	/** a closed figure */
	POLYGON,
	/** a single point */
	POINT
}
