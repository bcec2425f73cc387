package com.miremex.objectmodel.elements.graphical;

/**
 * The shape that shows an embedded agent on its owner's diagram.
 */
public interface OMEmbeddedObjectPresentation extends OMAbstractGraphicalElement {

    OMEmbeddedObject getOwner();

    String getXCode();
    String getYCode();
    String getZCode();
    String getRotationCode();
    String getScaleCode();
    EoPresentationScaleTypeEnum getScaleType();
    long getRealSizeScaleValue();
    long getFixedSizeScaleValue();
}
