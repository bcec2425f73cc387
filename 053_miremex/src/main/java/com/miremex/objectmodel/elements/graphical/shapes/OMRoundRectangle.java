package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * A rectangle with rounded corners.
 */
public interface OMRoundRectangle extends OMAbstractShape, ILineColorable, IFillable {
}
