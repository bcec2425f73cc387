/*
 * Holder of public fields: x and y arrays, min, max, tolerance.
 */
package com.miremex.ui;

public class NumericRange {

	public double xValues[];

	public double yValues[];

	public double minValue;

	public double maxValue;

	public float tolerance;

}
