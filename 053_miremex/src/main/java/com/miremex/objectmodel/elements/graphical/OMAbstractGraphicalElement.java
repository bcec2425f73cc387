package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An element placed on a diagram, at a position.
 */
public interface OMAbstractGraphicalElement extends OMAbstractModelElement, IMovable {

    double getX();

    void setX(double x);

    double getY();

    void setY(double y);

    boolean isPublicFlag();
    boolean isShowLabel();
    boolean isShowAtRuntime();

    /**
     * @return the element's name label
     */
    OMLabel getLabel();

    void setPublicFlag(boolean publicFlag);

    void setShowLabel(boolean showLabel);
}
