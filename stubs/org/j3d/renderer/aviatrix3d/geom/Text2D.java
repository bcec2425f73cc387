/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.renderer.aviatrix3d.geom), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.renderer.aviatrix3d.geom;

import org.j3d.aviatrix3d.Geometry;
import org.j3d.geom.CharacterCreator;

/** Flat text geometry: lines of text in the glyphs of a character creator, at a size and line spacing. */
public class Text2D extends Geometry {
	private CharacterCreator characterCreator;
	private float size = 1;
	private float spacing = 1;
	private int horizontalJustification;
	private String[] text = new String[0];

	public void setCharacterCreator(CharacterCreator creator) {
		characterCreator = creator;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public void setHorizontalJustification(int justification) {
		horizontalJustification = justification;
	}

	public int getHorizontalJustification() {
		return horizontalJustification;
	}

	public void setText(String[] lines, int num) {
		text = java.util.Arrays.copyOf(lines, num);
	}
}
