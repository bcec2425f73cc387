/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A rectangle of the output surface, in pixels, showing one scene. */
public class SimpleViewport {
	private int x, y, width, height;
	private SimpleScene scene;

	public void setDimensions(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setScene(SimpleScene scene) {
		this.scene = scene;
	}
}
