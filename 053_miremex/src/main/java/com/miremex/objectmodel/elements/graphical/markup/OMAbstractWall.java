package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A wall of a space markup (walls restrict the movement of pedestrians and transporters).
 */
public interface OMAbstractWall extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineColorCode();

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineWidthCode();
}
