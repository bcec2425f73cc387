package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A conveyor.
 */
public interface OMConveyor extends OMAbstractMarkup, IPolylineModel {
}
