package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A code block of an action chart.
 */
public interface OMCode extends OMAbstractActionElement {

    /** @return the comment written before the code, line by line */
    String getComment();

    /** @return the code of the block */
    String getActionCode();
}
