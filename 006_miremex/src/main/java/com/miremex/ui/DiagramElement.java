package com.miremex.ui;

/**
 * An element of the equation section: the left-hand side of an equation or a declaration.
 */
public abstract class DiagramElement extends ViewElement {
	public DiagramElement(int x, int y) {
		super(x, y);
	}
}
