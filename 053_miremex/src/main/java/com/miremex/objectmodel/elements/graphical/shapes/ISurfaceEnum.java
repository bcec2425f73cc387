package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A surface material.
 */
public interface ISurfaceEnum {
}
