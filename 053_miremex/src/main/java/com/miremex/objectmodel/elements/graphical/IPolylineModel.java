package com.miremex.objectmodel.elements.graphical;

/**
 * An element drawn as a polyline through points.
 */
public interface IPolylineModel extends OMAbstractGraphicalElement {
}
