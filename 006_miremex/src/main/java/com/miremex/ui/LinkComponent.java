package com.miremex.ui;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * An arrow on the sketch (kind 1): from one slot to another, with its route points. Its shape
 * field is read as bits: 64 a flow pipe without arrowhead (from the flow's source end), 16 the
 * polarity sign on the other side, 32 the sign near the arrowhead; a non-zero delay type draws
 * the delay mark.
 */
public class LinkComponent extends PositionedElement {
	private final int sourceIndex;
	private final int targetIndex;
	private final int polarity;
	private final int arrowStyle;
	private final Color color;
	private final List<Point> points;
	private final int shape;
	private final int delayType;

	public LinkComponent(int x, int y, int sequence, int sourceIndex, int targetIndex, int fadeLevel,
			int polarity, int arrowStyle, Color color, List<Point> points, int shape, int delayType) {
		super(x, y, KIND_SIMPLE, sequence, fadeLevel);
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
		this.polarity = polarity;
		this.arrowStyle = arrowStyle;
		this.color = color;
		this.points = points;
		this.shape = shape;
		this.delayType = delayType;
	}

	public boolean hasColor() {
		return color != null;
	}

	public boolean isDelayed() {
		return delayType != 0;
	}

	/**
	 * A flow pipe without an arrowhead runs from the flow's source end to its valve.
	 */
	public boolean isStartAtSource() {
		return (shape & 64) != 0;
	}

	public boolean isFlipPolarity() {
		return (shape & 16) != 0;
	}

	public boolean isReverse() {
		return (shape & 32) != 0;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public int getFadeLevel() {
		return order;
	}

	/**
	 * The character code of the polarity sign, 0 without one.
	 */
	public int getPolarity() {
		return polarity;
	}

	public int getArrowStyle() {
		return arrowStyle;
	}

	public Color getColor() {
		return color;
	}

	public List<Point> getPoints() {
		return points;
	}

	/**
	 * The box around the route points, or null for a straight arrow.
	 */
	@Override
	public Rectangle computeBounds(Rectangle unit) {
		if (points.isEmpty()) {
			return null;
		}
		unit.setBounds(points.get(0).x, points.get(0).y, 0, 0);
		for (Point p : points) {
			expandBounds(unit, p.x, p.y);
		}
		return unit;
	}
}
