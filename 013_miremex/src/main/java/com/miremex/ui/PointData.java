package com.miremex.ui;

/**
 * Plain mutable holder. The arrays are exposed directly, and nothing keeps their lengths equal.
 */
public class PointData
{
	/**
	 * x data point values
	 */
	public double		xValues[];
	/**
	 *  y data point values
	 */
	public double		yValues[];
	public double		minValue;
	public double		maxValue;
	public float		scale;
}
