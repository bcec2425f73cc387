package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A road junction.
 */
public interface RoadJunction extends OMRoadJunction {
}
