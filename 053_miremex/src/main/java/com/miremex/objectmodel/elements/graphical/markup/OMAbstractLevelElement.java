package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element placed on a level of the space.
 */
public interface OMAbstractLevelElement extends OMAbstractGraphicalElement {
}
