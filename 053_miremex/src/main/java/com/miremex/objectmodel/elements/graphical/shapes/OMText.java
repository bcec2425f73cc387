package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A text.
 */
public interface OMText extends OMAbstractShape {

    String getText();

    void setText(String text);

    String getXCode();
    String getYCode();
    String getZCode();
    String getScaleXCode();
    String getScaleYCode();
    String getRotationCode();
    String getColorCode();
    String getFontCode();
    String getTextCode();
    String getAlignmentCode();
}
