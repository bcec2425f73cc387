/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** What fills the view behind the scene: a colour (RGB or RGBA floats, copied). */
public class Background extends Node {
	private final float[] color = {0, 0, 0, 1};

	public void setColor(float[] rgb) {
		System.arraycopy(rgb, 0, color, 0, Math.min(rgb.length, 4));
	}
}
