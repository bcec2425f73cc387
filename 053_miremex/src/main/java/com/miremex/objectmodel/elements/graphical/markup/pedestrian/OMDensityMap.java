package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A density map showing how crowded the pedestrian space is.
 */
public interface OMDensityMap extends OMAbstractMarkup {

    DencityMapColorSchemeEnum getColorScheme();

    /** @return the code of the color of a density (custom scheme) */
    String getCustomColor();
}
