package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A CAD drawing.
 */
public interface OMCADDrawing extends OMAbstractShape {
}
