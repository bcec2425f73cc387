package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.List;

/**
 * A CAD drawing.
 */
public interface OMCADDrawing extends OMAbstractShape {

    List<OMCADLayer> getLayers();

    String getXCode();
    String getYCode();
    String getWidthCode();
    String getHeightCode();
    String getScaleXCode();
    String getScaleYCode();
}
