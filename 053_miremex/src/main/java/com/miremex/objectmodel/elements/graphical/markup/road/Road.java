package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A road.
 */
public interface Road extends OMRoad {
}
