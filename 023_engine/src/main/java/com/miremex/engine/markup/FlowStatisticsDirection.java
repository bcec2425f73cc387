package com.miremex.engine.markup;

/**
 * Which crossings of a flow statistics line are counted: to the left, to the right or both.
 */
public enum FlowStatisticsDirection {
	FLOW_STATISTICS_LEFT,
	FLOW_STATISTICS_RIGHT,
	FLOW_STATISTICS_BOTH
}
