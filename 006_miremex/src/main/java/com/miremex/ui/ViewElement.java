package com.miremex.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Root of the parsed MDL tree: equations, expressions and sketch items. x and y are the source
 * line and column for parsed text, or the sketch coordinates for sketch items.
 */
public abstract class ViewElement {
	private final int x;
	private final int y;
	private ViewElement parent;
	private List<ElementLink> links;

	public ViewElement(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getLine() {
		return x;
	}

	public int getColumn() {
		return y;
	}

	public ViewElement getParent() {
		return parent;
	}

	void setParent(ViewElement parent) {
		this.parent = parent;
	}

	/**
	 * Called by every ElementLink on its source and on its units.
	 */
	void addLink(ElementLink link) {
		if (links == null) {
			links = new ArrayList<>();
		}
		links.add(link);
	}

	/**
	 * Writes this element back in MDL form. done holds the elements already written.
	 */
	void appendTo(Set<ViewElement> done, StringBuilder text) {
	}

	public void appendTo(StringBuilder text) {
		appendTo(new HashSet<ViewElement>(), text);
	}
}
