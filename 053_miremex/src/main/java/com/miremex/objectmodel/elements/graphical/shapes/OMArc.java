package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An arc.
 */
public interface OMArc extends OMAbstractShape, ILineColorable, IFillable {
}
