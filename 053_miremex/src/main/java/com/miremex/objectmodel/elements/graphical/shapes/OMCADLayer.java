package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A layer of a CAD drawing.
 */
public interface OMCADLayer extends OMAbstractModelElement {

    boolean isVisible();
    Integer getColor();
}
