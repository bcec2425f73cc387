/*
 * Holds six public double coefficients and two six-element double arrays, with no methods.
 */
package com.miremex.ui;

public class AffineTransform {

	public double scaleX;
	public double shearY;
	public double shearX;
	public double scaleY;
	public double translateX;
	public double translateY;

	final double[] savedValues = new double[6];
	final double[] workingValues = new double[6];
}
