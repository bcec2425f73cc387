/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Two-dimensional image data of a texture, with one format code for all its levels. */
public abstract class TextureComponent2D extends SceneGraphObject implements TextureSource {
	private final int format;
	private final int width;
	private final int height;

	protected TextureComponent2D(int format, int width, int height) {
		this.format = format;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getFormat(int level) {
		return format;
	}
}
