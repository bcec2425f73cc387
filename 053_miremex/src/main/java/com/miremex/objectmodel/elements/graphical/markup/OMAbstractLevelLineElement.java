package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A line element drawn on a level of a space markup.
 */
public interface OMAbstractLevelLineElement extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineColorCode();
}
