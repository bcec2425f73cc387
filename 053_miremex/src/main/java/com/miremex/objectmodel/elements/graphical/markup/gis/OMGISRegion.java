package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A region (closed area) on a GIS map.
 */
public interface OMGISRegion extends OMAbstractPointableGIS {
}
