package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A road network.
 */
public interface RoadNetwork extends OMRoadNetwork {
}
