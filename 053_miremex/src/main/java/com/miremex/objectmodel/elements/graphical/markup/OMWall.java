package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A wall drawn as a polyline of straight and curved pieces; a closed wall also runs from its last
 * point back to its first.
 */
public interface OMWall extends OMAbstractWall, IPolylineModel, ISegmentModel {

    boolean isClosed();
}
