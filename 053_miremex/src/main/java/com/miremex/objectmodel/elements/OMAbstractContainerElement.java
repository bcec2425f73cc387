package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import java.util.List;

/**
 * A model element that holds other elements.
 */
public interface OMAbstractContainerElement extends OMAbstractModelElement, IContainer {

    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();
}
