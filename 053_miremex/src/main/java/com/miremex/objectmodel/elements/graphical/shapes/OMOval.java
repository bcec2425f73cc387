package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An oval.
 */
public interface OMOval extends OMAbstractShape, ILineColorable, IFillable {
}
