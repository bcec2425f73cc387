package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;

/**
 * A GIS markup element given by points (latitude/longitude pairs) on its map: a route or a region.
 */
public interface OMAbstractPointableGIS extends OMAbstractGISMarkup, IPolylineModel {

    /** @return the GIS map the element is on */
    OMGISMap getGISMap();
}
