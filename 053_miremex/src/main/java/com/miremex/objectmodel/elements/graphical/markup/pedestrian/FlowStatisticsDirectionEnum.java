package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the flow statistics direction setting of model elements.
 */
public enum FlowStatisticsDirectionEnum {
    left,
    right,
    both
}
