package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A CAD drawing.
 */
public class CADDrawing extends AbstractShape implements OMCADDrawing {
}
