/*
 * Abstract positioned diagram element that can serve as the source of a link.
 */
package com.miremex.ui;

public abstract class GraphicNode extends DiagramElement {

	public GraphicNode(int x, int y) {
		super(x, y);
	}

}
