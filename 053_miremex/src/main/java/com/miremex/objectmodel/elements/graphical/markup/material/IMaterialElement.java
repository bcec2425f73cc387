package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A markup element of the material handling library.
 */
public interface IMaterialElement extends OMAbstractGraphicalElement {
}
