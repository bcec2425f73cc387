package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An element filled with a material.
 */
public interface IFillMaterialEnabled {

    MaterialEnum getFillMaterial();
}
