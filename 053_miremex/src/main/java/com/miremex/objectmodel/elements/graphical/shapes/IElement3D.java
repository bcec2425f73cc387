package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An element that is drawn in 3D too.
 */
public interface IElement3D {
}
