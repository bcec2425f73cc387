/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

public class TextureUnit extends SceneGraphObject {
	private Texture texture;

	public void setTexture(Texture tex) {
		texture = tex;
	}
}
