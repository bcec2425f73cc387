package com.miremex.engine.markup;

import com.miremex.engine.internal.ErrorLogger;

/**
 * What the signal elements of a traffic light are: stop lines, or connections between the lanes
 * of a junction.
 */
public enum TrafficLightType {
	STOP_LINE(StopLine.class),
	LANES_CONNECTOR(RoadLanesConnector.class);

	private final Class<? extends ISignalable> elementClass;

	TrafficLightType(Class<? extends ISignalable> elementClass) {
		this.elementClass = elementClass;
	}

	/**
	 * The type whose elements are of the given class (or a subclass of it).
	 */
	public static TrafficLightType valueOf(Class<?> elementClass) {
		for (TrafficLightType type : values()) {
			if (type.elementClass.isAssignableFrom(elementClass)) {
				return type;
			}
		}
		throw ErrorLogger.errorFormatted("Traffic light can't control elements of %s", elementClass.getSimpleName());
	}
}
