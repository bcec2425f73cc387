/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A texture made of image sources, one a mipmap level. */
public class Texture extends SceneGraphObject {
	private int mipMapMode;
	private int format;
	private TextureSource[] sources = new TextureSource[0];
	private int numSources;

	public void setSources(int mipMapMode, int format, TextureSource[] sources, int num) {
		this.mipMapMode = mipMapMode;
		this.format = format;
		this.sources = sources;
		numSources = num;
	}
}
