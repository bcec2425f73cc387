/*
 * Public mutable holder of six doubles named for position and orientation, plus two
 * package-private six-element arrays.
 */
package com.miremex.ui;

public class PackedValues {
	public double xValue;
	public double yValue;
	public double zValue;
	public double rollValue;
	public double pitchValue;
	public double yawValue;
	final double[] samplesA = new double[6];
	final double[] samplesB = new double[6];
}
