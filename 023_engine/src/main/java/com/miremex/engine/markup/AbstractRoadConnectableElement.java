package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

/**
 * A road markup element that other road elements connect to through its connection points (roads,
 * intersections, road connectors). The road network joins matching points on initialization.
 */
public abstract class AbstractRoadConnectableElement extends AbstractRoadMarkup {

	private static final long serialVersionUID = 4419357208310575541L;

	public AbstractRoadConnectableElement() {
	}

	public AbstractRoadConnectableElement(Agent owner, ShapeDrawMode drawMode, boolean branch) {
		super(owner, drawMode, branch);
	}

	/**
	 * The points where this element can be connected to other road elements.
	 */
	public abstract List<RoadConnectionPoint> getConnectionPoints();
}
