package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the service with line type setting of model elements.
 */
public enum ServiceWithLineTypeEnum {
    POINT,
    LINEAR
}
