package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;

/**
 * A group of shapes.
 */
public interface OMGroup extends OMAbstractShape, OMAbstractContainerElement {

    double getRotation();
    OMGroup getGroup();

    String getXCode();
    String getYCode();
    String getZCode();
    String getRotationCode();
    String getRotationXCode();
    String getRotationYCode();
    String getScaleXCode();
    String getScaleYCode();
    String getScaleZCode();

    /** @return the code run each time the group is drawn */
    String getOnDrawCode();
}
