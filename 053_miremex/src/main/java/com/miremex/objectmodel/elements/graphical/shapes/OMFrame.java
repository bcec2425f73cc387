package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The frame (window size) of a model.
 */
public interface OMFrame extends OMAbstractModelElement {
}
