package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;

import java.util.List;

/**
 * Geometry of imported flows. A flow is three points: its source end, its valve and its target
 * end; a point the sketch gave no place yet is UNSET_POINT.
 */
final class GeometryUtils {
	static final GPoint UNSET_POINT = new GPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);

	/** How far a free end (a cloud) lies from the valve when the sketch doesn't place it. */
	private static final int FREE_END_DISTANCE = 50;

	private GeometryUtils() {
	}

	static boolean isUnset(OMPoint p) {
		return p == null || p.preciseX() == UNSET_POINT.x && p.preciseY() == UNSET_POINT.y;
	}

	/**
	 * Gives each unset point of the flows a place: an end at its stock, else beside the valve; a
	 * valve halfway between the ends.
	 */
	static void normalizeFlows(List<? extends OMFlow> flows) {
		for (OMFlow flow : flows) {
			if (!(flow.getPointList() instanceof GPointList) || flow.getPointList().size() != 3) {
				continue;
			}
			GPointList<?> points = (GPointList<?>) flow.getPointList();
			setEnd(points, 0, flow.getSource());
			setEnd(points, 2, flow.getTarget());
			if (isUnset(points.getPoint(1))) {
				if (isUnset(points.getPoint(0)) || isUnset(points.getPoint(2))) {
					points.setPoint(new GPoint((int) flow.getX(), (int) flow.getY()), 1);
				} else {
					points.setPoint(new GPoint((points.getPoint(0).x + points.getPoint(2).x) / 2, (points.getPoint(0).y + points.getPoint(2).y) / 2), 1);
				}
			}
			GPoint valve = points.getPoint(1);
			if (isUnset(points.getPoint(0))) {
				points.setPoint(new GPoint(valve.x - FREE_END_DISTANCE, valve.y), 0);
			}
			if (isUnset(points.getPoint(2))) {
				points.setPoint(new GPoint(valve.x + FREE_END_DISTANCE, valve.y), 2);
			}
		}
	}

	private static void setEnd(GPointList<?> points, int index, IConnectable end) {
		if (isUnset(points.getPoint(index)) && end instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement e = (OMAbstractGraphicalElement) end;
			points.setPoint(new GPoint((int) e.getX(), (int) e.getY()), index);
		}
	}

	/**
	 * Puts each flow of the agent type at its valve.
	 */
	static void finishModel(OMActiveObjectClass mainClass) {
		for (OMFlow flow : mainClass.getFlows()) {
			if (flow.getPointList() != null && flow.getPointList().size() > flow.getValveIndex()) {
				GPoint valve = ((GPointList<?>) flow.getPointList()).getPoint(flow.getValveIndex());
				if (!isUnset(valve)) {
					flow.setX(valve.x);
					flow.setY(valve.y);
				}
			}
		}
	}
}
