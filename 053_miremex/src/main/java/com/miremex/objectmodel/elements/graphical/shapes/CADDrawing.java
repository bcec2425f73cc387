package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.ArrayList;
import java.util.List;

/**
 * A CAD drawing.
 */
public class CADDrawing extends AbstractShape implements OMCADDrawing {

    private final List<OMCADLayer> layers = new ArrayList<>();
    @Override public List<OMCADLayer> getLayers() { return layers; }
}
