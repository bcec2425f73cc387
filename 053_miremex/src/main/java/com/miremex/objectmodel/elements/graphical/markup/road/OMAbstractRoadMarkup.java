/*
 * Gives every road markup element a side flag and a numeric offset, read through the two getters.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A road markup element.
 */
public interface OMAbstractRoadMarkup extends OMAbstractMarkup {

    boolean isOnForwardSide();
    double getOffset();
}
