/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A point light shining in one direction within a cone. */
public class SpotLight extends PointLight {
	private final float[] direction = {0, 0, -1};
	private float cutOffAngle;
	private float dropOffRateExponent;

	public void setDirection(float x, float y, float z) {
		direction[0] = x;
		direction[1] = y;
		direction[2] = z;
	}

	public void setCutOffAngle(float angle) {
		cutOffAngle = angle;
	}

	public void setDropOffRateExponent(float exponent) {
		dropOffRateExponent = exponent;
	}
}
