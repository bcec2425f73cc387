package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A markup element that can be sloped.
 */
public interface ISloped {

    OMSlope getSlope();
}
