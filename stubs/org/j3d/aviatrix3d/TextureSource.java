/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Image data a texture is made from. */
public interface TextureSource {
	/** The format code of the image at the given mipmap level. */
	int getFormat(int level);
}
