package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A route (polyline) on a GIS map.
 */
public interface OMGISRoute extends OMAbstractPointableGIS {
}
