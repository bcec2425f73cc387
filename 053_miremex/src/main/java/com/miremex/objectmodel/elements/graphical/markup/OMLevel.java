/*
 * Declares a level: a graphical container that presents an engine class and exposes its children,
 * the animation-layer subset of them, and its height z.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A level of the space.
 */
public interface OMLevel extends OMAbstractGraphicalElement, IEngineClassPresenter, IContainer {


    /**
     * Level answers this and getChildren through IChildrenContainer's defaults, over one list of
     * children.
     */
    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

    List<? extends OMAbstractModelElement> getChildren();

    /**
     * @return the height of the level above the ground
     */
    double getZ();
}
