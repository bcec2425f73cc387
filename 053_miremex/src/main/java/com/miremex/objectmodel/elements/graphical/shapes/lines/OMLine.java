package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

/**
 * A line.
 */
public interface OMLine extends OMAbstractShape, ILineColorable {

    double getDX();
    double getDY();
}
