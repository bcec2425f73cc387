/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A two-dimensional texture with its wrap modes in s and t (OpenGL codes such as GL_REPEAT). */
public class Texture2D extends Texture {
	private int boundaryModeS;
	private int boundaryModeT;

	public void setBoundaryModeS(int mode) {
		boundaryModeS = mode;
	}

	public void setBoundaryModeT(int mode) {
		boundaryModeT = mode;
	}
}
