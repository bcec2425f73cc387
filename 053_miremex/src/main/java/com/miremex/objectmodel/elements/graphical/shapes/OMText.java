package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A text.
 */
public interface OMText extends OMAbstractShape {

    String getText();

    void setText(String text);
}
