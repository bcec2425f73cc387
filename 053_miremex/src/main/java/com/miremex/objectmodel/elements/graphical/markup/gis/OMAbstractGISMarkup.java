package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A markup element placed on a GIS map (point, route, region).
 */
public interface OMAbstractGISMarkup extends OMAbstractGraphicalElement {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineWidthCode();

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineStyleCode();
}
