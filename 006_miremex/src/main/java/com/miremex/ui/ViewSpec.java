/*
 * Parsed view holding its styling, size, scale, type, an optional font set after construction, and
 * its positioned elements, each made a child. The constructor links each SourceComponent to a
 * directly following ShapeComponent, and findElement looks elements up by slot through a lazily
 * built map.
 */
package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewSpec extends ViewElement {
	public enum ViewType {
		NORMAL, DONT_USE, TEMPLATE_VIEW
	}

	private String name;
	private Color backgroundColor;
	private int flags;
	private LineStyle lineStyle;
	private Color borderColor;
	private Color fillColor;
	private Color textColor;
	private Color hoverColor;
	private Color selectColor;
	private int width;
	private int height;
	private double scale;
	private ViewType type;
	private FontSpec font;
	private final List<PositionedElement> elements;

	public ViewSpec(
			int x, int y, String name, Color backgroundColor, int flags,
			LineStyle lineStyle, Color borderColor, Color fillColor, Color textColor,
			Color hoverColor, Color selectColor, int width, int height, double scale, ViewType type, List<PositionedElement> elements) {
		super(x, y);
		this.name = name;
		this.backgroundColor = backgroundColor;
		this.flags = flags;
		this.lineStyle = lineStyle;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		this.textColor = textColor;
		this.hoverColor = hoverColor;
		this.selectColor = selectColor;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.type = type;
		// A null list becomes empty; a given list is wrapped, not copied.
		this.elements = elements != null ? Collections.unmodifiableList(elements) : Collections.<PositionedElement>emptyList();
		// last holds the previous element, so a source and a shape are paired only when directly
		// adjacent; any element in between prevents a link.
		PositionedElement last = null;
		for (PositionedElement element : this.elements) {
			element.setParent(this);
			// a source directly followed by a target is linked to it
			if (last instanceof SourceComponent && element instanceof ShapeComponent) {
				SourceComponent source = (SourceComponent) last;
				ShapeComponent target = (ShapeComponent) element;
				// Linking needs flag bit 0x20 or a nonzero width on the source: flags 0x21 with
				// width 0 links, flags 0x01 with width 0 does not. Both sides are set so each can
				// reach the other.
				if ((source.flags & 0x20) != 0 || source.width != 0) {
					source.setLink(target);
					target.setSource(source);
				}
			}
			last = element;
		}
	}


	public String getName() {
		return name;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public int getFlags() {
		return flags;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	/**
	 * The arrow colour is the value passed as hoverColor to the constructor.
	 */
	public Color getArrowColor() {
		return hoverColor;
	}

	public Color getSelectColor() {
		return selectColor;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * The view's default font, null when the style line gives none.
	 */
	public FontSpec getFont() {
		return font;
	}

	/**
	 * Package-private; until it is called, getFont returns null.
	 */
	void setFont(FontSpec font) {
		this.font = font;
	}

	public ViewType getType() {
		return type;
	}

	public List<PositionedElement> getElements() {
		return elements;
	}

	private Map<Integer, PositionedElement> elementsByKey = null;

	public PositionedElement findElement(int key) {
		if (elementsByKey == null) {
			elementsByKey = new HashMap<Integer, PositionedElement>();
			for (PositionedElement component : elements) {
				// Keyed by slot: when two elements share a slot the later one wins, and a slot
				// with no element makes findElement return null.
				elementsByKey.put(component.slot, component);
			}
		}
		return elementsByKey.get(key);
	}
}
