package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Small numeric helpers of the editor.
 */
public class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * @return true when the points are no farther apart than tolerance
	 */
	/**
	 * @return the value rounded half up to the given number of decimals
	 */
	public static double round(double value, int decimals) {
		return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	public static boolean isClose(Point a, Point b, double tolerance) {
		return Math.hypot(a.preciseX() - b.preciseX(), a.preciseY() - b.preciseY()) <= tolerance;
	}

	/**
	 * Places the element at the first point and makes the points relative to it, so the first
	 * point becomes (0, 0).
	 */
	public static void alignToPoints(IMovable element, PointList points) {
		Point first = points.getFirstPoint();
		double x = first.preciseX();
		double y = first.preciseY();
		element.setX(x);
		element.setY(y);
		if (points instanceof EclipsePrecisionPointList) {
			((EclipsePrecisionPointList) points).performTranslate(-x, -y);
		} else {
			points.performTranslate(-first.x, -first.y);
		}
	}
}
