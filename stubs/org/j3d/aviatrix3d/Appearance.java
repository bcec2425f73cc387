/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** How a shape looks: its material, texture units and shader, and whether it is shown. */
public class Appearance extends SceneGraphObject {
	private Material material;
	private TextureUnit[] textureUnits = new TextureUnit[0];
	private int numTextureUnits;
	private Shader shader;
	private boolean visible = true;

	public void setMaterial(Material mat) {
		material = mat;
	}

	public Material getMaterial() {
		return material;
	}

	public void setTextureUnits(TextureUnit[] units, int num) {
		textureUnits = units;
		numTextureUnits = units == null ? 0 : num;
	}

	public int numTextureUnits() {
		return numTextureUnits;
	}

	public void setShader(Shader shader) {
		this.shader = shader;
	}

	public Shader getShader() {
		return shader;
	}

	public void setVisible(boolean state) {
		visible = state;
	}
}
