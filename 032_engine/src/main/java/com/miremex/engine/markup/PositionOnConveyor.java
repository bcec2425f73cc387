package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.Random;

/**
 * A point on a conveyor at a given offset from its start, where agents on the conveyor can be sent.
 *
 * @param <T> a data type of agents that can reside on the conveyor
 */
public class PositionOnConveyor<T extends Agent> extends ConveyorPathPart<T> {
	private static final long serialVersionUID = -1804446385931364283L;

	public PositionOnConveyor(ConveyorPath<? extends T> conveyor, ShapeDrawMode shapeDrawMode, boolean is3Dimentional, double offset) {
		super(conveyor, shapeDrawMode, is3Dimentional, offset);
		initialize();
	}

	@Override
	public double getNearestPoint(Point sample, Point nearest) {
		nearest.setLocation(conveyor.getPositionAtOffset(offset, null));
		return nearest.distanceSq(sample);
	}

	@Override
	public Point randomPointInside(Random random, Point resultPoint) {
		if (resultPoint == null) {
			resultPoint = new Point();
		}
		resultPoint.setLocation(conveyor.getPositionAtOffset(offset, null));
		return resultPoint;
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}
}
