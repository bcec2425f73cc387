package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A point placed on a GIS map.
 */
public interface OMGISPoint extends OMAbstractGISMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getRadiusCode();
}
