package com.miremex.objectmodel.elements.graphical;

/**
 * A provider of routes over a GIS map.
 */
public interface OMRouteProvider extends OMAbstractGraphicalElement {
}
