package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A 3D object.
 */
public interface OMObject3D extends OMAbstractShape {

    String getXCode();
    String getYCode();
    String getZCode();
    String getScaleCode();
    String getRotationCode();

    /** @return the 3D file shown, relative to the model folder */
    String getFileName();

    /** @return the model resource holding the 3D file, null without one */
    OMResource getResource();

    void setResourceReference(OMResourceReference resourceReference);

    void setAxisOrder(AxisOrderEnum axisOrder);
}
