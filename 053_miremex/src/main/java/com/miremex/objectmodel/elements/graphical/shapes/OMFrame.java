package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The frame (window size) of a model.
 */
public interface OMFrame extends OMAbstractModelElement {

    /**
     * @return the width of the window the model is shown in
     */
    double getWidth();

    /**
     * @return the height of the window the model is shown in
     */
    double getHeight();

    void setWidth(double width);

    void setHeight(double height);
}
