/*
 * A GIS map's children, networks, multi-regions and generalization settings.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMGISMultiRegion;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A GIS map.
 */
public interface OMGISMap extends OMAbstractGraphicalElement {

    /**
     * Declared with a wildcard so that implementations can return a list of a narrower element
     * type.
     */
    List<? extends OMAbstractModelElement> getChildren();
    List<OMGISNetwork> getGISNetworks();
    boolean isMapScaleBasedGeneralization();
    double getScale();
    int getAbsolutePrecisionGeneralization();

    List<? extends OMGISMultiRegion> getGISMultiRegions();
}
