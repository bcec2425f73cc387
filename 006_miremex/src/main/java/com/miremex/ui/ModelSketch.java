/*
 * Root element of a sketch: spacers, then views, then an optional footer, all made children of the
 * sketch. Null lists become empty lists and given lists are wrapped unmodifiable, so the list
 * getters never return null.
 */
package com.miremex.ui;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ModelSketch extends ViewElement {
	private final List<SpacerElement> spacers;
	private final List<ViewSpec> views;
	private final ViewFooter footer;

	public ModelSketch(int x, int y, List<SpacerElement> spacers, List<ViewSpec> views, ViewFooter footer) {
		super(x, y);
		this.spacers = spacers != null ? Collections.unmodifiableList(spacers) : Collections.<SpacerElement>emptyList();
		for (SpacerElement child : this.spacers) {
			child.setParent(this);
		}
		this.views = views != null ? Collections.unmodifiableList(views) : Collections.<ViewSpec>emptyList();
		for (ViewSpec child : this.views) {
			child.setParent(this);
		}
		this.footer = footer;
		if (footer != null) {
			footer.setParent(this);
		}
	}

	public List<SpacerElement> getSpacers() {
		return spacers;
	}

	public List<ViewSpec> getViews() {
		return views;
	}

	public ViewFooter getFooter() {
		return footer;
	}

	public boolean isEmpty() {
		return spacers.isEmpty() && views.isEmpty() && footer == null;
	}

	/**
	 * Each view is preceded by a separator line, and the closing separator is written even with no
	 * views and no footer, so an empty sketch still yields that one line.
	 */
	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		for (SpacerElement elem : spacers) {
			elem.appendTo(holder, appendable);
		}
		for (ViewSpec elem : views) {
			appendable.append("\n\\\\\\---///\n");
			elem.appendTo(holder, appendable);
		}
		appendable.append("\n///---\\\\\\\n");
		if (footer != null) {
			footer.appendTo(holder, appendable);
		}
	}

}
