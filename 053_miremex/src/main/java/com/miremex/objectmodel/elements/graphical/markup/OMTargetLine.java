package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A target line of a space markup (pedestrians appear at or head for it).
 */
public interface OMTargetLine extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineColorCode();
}
