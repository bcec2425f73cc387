/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Colours (RGB float arrays, each copied) and transparency of a surface; 1 means opaque. */
public class Material extends SceneGraphObject {
	private final float[] ambientColor = {0.2f, 0.2f, 0.2f};
	private final float[] diffuseColor = {0.8f, 0.8f, 0.8f};
	private final float[] specularColor = {0, 0, 0};
	private float transparency = 1;
	private boolean lightingEnabled = true;

	public void setAmbientColor(float[] color) {
		System.arraycopy(color, 0, ambientColor, 0, 3);
	}

	public void setDiffuseColor(float[] color) {
		System.arraycopy(color, 0, diffuseColor, 0, 3);
	}

	public void setSpecularColor(float[] color) {
		System.arraycopy(color, 0, specularColor, 0, 3);
	}

	public void setTransparency(float value) {
		transparency = value;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setLightingEnabled(boolean state) {
		lightingEnabled = state;
	}
}
