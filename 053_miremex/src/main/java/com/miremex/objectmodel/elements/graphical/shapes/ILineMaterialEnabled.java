package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An element whose line has a material.
 */
public interface ILineMaterialEnabled {

    MaterialEnum getLineMaterial();
}
