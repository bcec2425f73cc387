package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import java.util.List;

/**
 * A CAD drawing.
 */
public interface OMCADDrawing extends OMAbstractShape {

    List<? extends OMCADLayer> getLayers();

    String getXCode();
    String getYCode();
    String getWidthCode();
    String getHeightCode();
    String getScaleXCode();
    String getScaleYCode();

    /**
     * @return the drawing's file (a DXF file among the model's resources)
     */
    OMResourceReference getResourceReference();
}
