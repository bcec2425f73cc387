package com.miremex.dxf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * One figure of a CAD drawing: its kind and its points, in the drawing's coordinates (y down).
 */
public class DrawItem {
	private final DrawType type;
	private List<PrecisionPoint> value;

	public DrawItem(DrawType type, List<PrecisionPoint> value) {
		this.type = type;
		this.value = new ArrayList<>(value);
	}

	public DrawType getType() {
		return type;
	}

	public List<PrecisionPoint> getValue() {
		return value;
	}

	public void setValue(List<PrecisionPoint> value) {
		this.value = value;
	}

	/**
	 * Turns the figure around: its last point becomes its first.
	 */
	public void reverse() {
		Collections.reverse(value);
	}

	/**
	 * @return the length of the line through the points
	 */
	double getLength() {
		double length = 0;
		for (int i = 1; i < value.size(); i++) {
			PrecisionPoint a = value.get(i - 1);
			PrecisionPoint b = value.get(i);
			length += Math.hypot(b.preciseX - a.preciseX, b.preciseY - a.preciseY);
		}
		return length;
	}
}
