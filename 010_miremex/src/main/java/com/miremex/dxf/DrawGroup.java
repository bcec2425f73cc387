package com.miremex.dxf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Figures of a CAD drawing that follow each other, the end of one at the start of the next: they
 * become one markup element.
 */
public class DrawGroup {
	private final List<DrawItem> items = new ArrayList<>();

	public void add(DrawItem item) {
		items.add(item);
	}

	public List<DrawItem> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	/**
	 * @return the first point of the first figure
	 */
	public Point getFirstPoint() {
		List<? extends Point> points = items.get(0).getValue();
		return points.get(0);
	}

	/**
	 * @return the last point of the last figure
	 */
	public Point getLastPoint() {
		List<? extends Point> points = items.get(items.size() - 1).getValue();
		return points.get(points.size() - 1);
	}

	/**
	 * @return the length of the figures together
	 */
	public double getLength() {
		double length = 0;
		for (DrawItem item : items) {
			length += item.getLength();
		}
		return length;
	}
}
