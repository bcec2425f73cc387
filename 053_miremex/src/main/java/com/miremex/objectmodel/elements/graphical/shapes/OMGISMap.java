package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A GIS map.
 */
public interface OMGISMap extends OMAbstractGraphicalElement {
}
