/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

public class ColorBackground extends Background {
	public ColorBackground(float[] rgb) {
		setColor(rgb);
	}
}
