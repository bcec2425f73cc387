/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A light: its colours (RGB float arrays, each copied), whether it is on, and whether it lights the whole scene. */
public class Light extends Node {
	private final float[] ambientColor = new float[3];
	private final float[] diffuseColor = new float[3];
	private final float[] specularColor = new float[3];
	private boolean enabled = true;
	private boolean globalOnly;

	public void setEnabled(boolean state) {
		enabled = state;
	}

	public void setAmbientColor(float[] color) {
		System.arraycopy(color, 0, ambientColor, 0, 3);
	}

	public void setDiffuseColor(float[] color) {
		System.arraycopy(color, 0, diffuseColor, 0, 3);
	}

	public void setSpecularColor(float[] color) {
		System.arraycopy(color, 0, specularColor, 0, 3);
	}

	public void setGlobalOnly(boolean state) {
		globalOnly = state;
	}
}
