package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A pathway of a pedestrian space: pieces of line agents walk along (three points per piece).
 */
public interface OMPathway extends OMAbstractMarkup, IPolylineModel {
}
