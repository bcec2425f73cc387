package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A polyline with control points of curves.
 */
public interface IControlPoints {
}
