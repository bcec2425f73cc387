package com.miremex.ui;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A named left-hand side with optional subscripts (lines) and :EXCEPT: subscript groups.
 */
public abstract class LabeledElement extends GraphicNode {
	protected final String label;
	protected final List<TextLiteral> lines;
	protected final List<List<TextLiteral>> lineGroups;

	public LabeledElement(int x, int y, String label, List<TextLiteral> lines, List<List<TextLiteral>> lineGroups) {
		super(x, y);
		this.label = label;
		this.lines = lines;
		this.lineGroups = lineGroups;
		if (lines != null) {
			for (TextLiteral line : lines) {
				line.setParent(this);
			}
		}
	}

	public String getName() {
		return label;
	}

	/**
	 * The subscripts, or null without brackets.
	 */
	public List<TextLiteral> getParameters() {
		return lines;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		if (label != null) {
			text.append(label);
		}
		appendList(done, lines, text);
		if (lineGroups != null && !lineGroups.isEmpty()) {
			text.append(":EXCEPT:");
			for (Iterator<List<TextLiteral>> it = lineGroups.iterator(); it.hasNext(); ) {
				appendList(done, it.next(), text);
				if (it.hasNext()) {
					text.append(',');
				}
			}
		}
	}

	static void appendList(Set<ViewElement> done, List<TextLiteral> items, StringBuilder text) {
		if (items == null) {
			return;
		}
		text.append('[');
		for (Iterator<TextLiteral> it = items.iterator(); it.hasNext(); ) {
			it.next().appendTo(done, text);
			if (it.hasNext()) {
				text.append(',');
			}
		}
		text.append(']');
	}
}
