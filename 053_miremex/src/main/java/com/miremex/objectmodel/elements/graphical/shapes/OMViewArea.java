/*
 * A diagram view area's width, height and title, all readable and settable; the engine class is
 * named through IEngineClassPresenter.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A view area of a diagram.
 */
public interface OMViewArea extends OMAbstractGraphicalElement, IEngineClassPresenter {

    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);

    String getTitle();

    void setTitle(String title);
}
