/*
 * 3D window contract: the shape group it shows and its numeric width and height. It extends the
 * animation-layer element interface, not OMControl.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * A 3D window shown on the presentation.
 */
public interface OMWindow3D extends OMAbstractAnimationLayerElement {

    OMGroup getGroup();
    double getWidth();
    double getHeight();
}
