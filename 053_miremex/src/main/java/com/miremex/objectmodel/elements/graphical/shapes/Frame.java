package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The frame (window size) of a model; it can be neither cut nor deleted.
 */
public class Frame extends AbstractModelElement implements OMFrame {
}
