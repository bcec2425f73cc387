/*
 * Holds one link from a lane of one road to a lane of another, with an optional list of guide-line
 * segments. The constructors store their arguments without any checks, and toString prints road
 * names rather than whole roads.
 */
package com.miremex.engine.markup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Models a single connection between lanes of two roads.
 */
public class RoadLanesConnector implements Serializable, ISignalable {
	/** Identifier for serialization */
	private static final long serialVersionUID = 2588714845858882154L;

	// properties
	final Road startRoad;
	final int startRoadLane;
	final Road endRoad;
	final int endRoadLane;
	/**
	 * Null when the connector is built without guide segments.
	 */
	final List<MarkupSegment> guideLine;

	public RoadLanesConnector(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane) {
		this(startRoad, startRoadLane, endRoad, endRoadLane, (List<MarkupSegment>) null);
	}

	public RoadLanesConnector(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane, MarkupSegment... guideLine) {
		// Arrays.asList gives a fixed-size list backed by the varargs array, so any later add or
		// remove on guideLine throws.
		this(startRoad, startRoadLane, endRoad, endRoadLane, Arrays.asList(guideLine));
	}

	public RoadLanesConnector(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane, List<MarkupSegment> guideLine) {

		this.startRoad = startRoad;
		this.startRoadLane = startRoadLane;
		this.endRoad = endRoad;
		this.endRoadLane = endRoadLane;
		this.guideLine = guideLine;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append("[")
							.append("startRoad=").append(roadName(startRoad))
							.append(", startRoadLane=").append(startRoadLane)
							.append(", endRoad=").append(roadName(endRoad))
							.append(", endRoadLane=").append(endRoadLane)
							.append(", guideLine=").append(guideLine)
							.append("]")
							.toString();
	}

	/**
	 * Returns null for a null road, so toString prints "null" instead of failing.
	 */
	private static String roadName(Road road) {
		return road != null ? road.getName() : null;
	}
}
