package com.miremex.objectmodel.elements;

import java.util.stream.Collectors;

import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import java.util.List;

/**
 * A model element that holds other elements.
 */
public interface OMAbstractContainerElement extends OMAbstractModelElement, IContainer {

    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

    /**
     * @return the view areas among the children
     */
    default List<? extends OMViewArea> getViewAreas() {
        return getChildren().stream().filter(OMViewArea.class::isInstance).map(OMViewArea.class::cast).collect(Collectors.toList());
    }
}
