package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * An element drawn on the presentation layer of an agent type (shapes, markup); the user can lock
 * it against selection and moving on the diagram.
 */
public interface OMAbstractAnimationLayerElement extends OMAbstractGraphicalElement, IEngineClassPresenter {

    boolean isLock();

    void setLock(boolean lock);

    boolean isEmbeddedIcon();
    ShapeDrawModeEnum getDrawMode();
}
