package com.miremex.engine.internal;

import com.miremex.engine.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers of the markup elements: a modifiable list of the elements given, and points rotated about
 * a centre in the plane.
 */
public final class InternalUtils {

	private InternalUtils() {
	}

	/** A new modifiable list of the elements, in their order (empty for none). */
	@SafeVarargs
	public static <T> List<T> toList(T... elements) {
		List<T> list = new ArrayList<>();
		if (elements != null) {
			Collections.addAll(list, elements);
		}
		return list;
	}

	/** Rotates the point about (cx, cy) by the angle whose sine and cosine are given, in place. */
	public static void rotatePoint(double cx, double cy, Point p, double sin, double cos) {
		double dx = p.x - cx, dy = p.y - cy;
		p.x = cx + dx * cos - dy * sin;
		p.y = cy + dx * sin + dy * cos;
	}

	/** Rotates each of the points about (cx, cy) by the angle (radians), in place. */
	public static void rotatePoints(double cx, double cy, Point[] points, double angle) {
		double sin = Math.sin(angle), cos = Math.cos(angle);
		for (Point p : points) {
			rotatePoint(cx, cy, p, sin, cos);
		}
	}
}
