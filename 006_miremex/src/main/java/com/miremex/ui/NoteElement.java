package com.miremex.ui;

import java.util.Set;

/**
 * A part of the equation section kept as text only, such as a :MACRO: definition.
 */
public class NoteElement extends SpacerElement {
	private final String text;

	public NoteElement(int x, int y, String text) {
		super(x, y);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder appendable) {
		appendable.append(text).append('\n');
	}
}
