/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A light at a point whose strength falls off with distance d as 1 / (constant + linear d + quadratic d^2). */
public class PointLight extends Light {
	private final float[] position = new float[3];
	private final float[] attenuation = {1, 0, 0};

	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public void setAttenuation(float constant, float linear, float quadratic) {
		attenuation[0] = constant;
		attenuation[1] = linear;
		attenuation[2] = quadratic;
	}
}
