/*
 * Positioned view element with no content beyond its coordinates.
 */
package com.miremex.ui;

public class SpacerElement extends ViewElement {

	public SpacerElement(int x, int y) {
		super(x, y);
	}

}
