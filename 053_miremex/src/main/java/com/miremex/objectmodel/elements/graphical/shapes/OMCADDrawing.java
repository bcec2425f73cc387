package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.List;

/**
 * A CAD drawing.
 */
public interface OMCADDrawing extends OMAbstractShape {

    List<OMCADLayer> getLayers();
}
