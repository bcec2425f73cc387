package com.miremex.engine.markup;

import java.util.EnumSet;
import java.util.Set;

/**
 * The styles of the lines between road lanes: single or double, solid or dashed.
 */
public enum RoadLineStyle {
	ROAD_LINE_SINGLE,
	ROAD_LINE_SINGLE_DASHED,
	ROAD_LINE_DOUBLE,
	ROAD_LINE_DOUBLE_DASHED;

	/** The styles drawn as two lines. */
	public static final Set<RoadLineStyle> DOUBLE_STYLES = EnumSet.of(ROAD_LINE_DOUBLE, ROAD_LINE_DOUBLE_DASHED);

	/** The styles drawn dashed. */
	public static final Set<RoadLineStyle> DASHED_STYLES = EnumSet.of(ROAD_LINE_SINGLE_DASHED, ROAD_LINE_DOUBLE_DASHED);
}
