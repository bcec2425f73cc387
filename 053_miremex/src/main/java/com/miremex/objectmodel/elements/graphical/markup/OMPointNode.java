package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A point node of a network of a space markup.
 */
public interface OMPointNode extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getColorCode();
}
