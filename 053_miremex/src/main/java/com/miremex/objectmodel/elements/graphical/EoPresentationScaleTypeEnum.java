package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the eo presentation scale type setting of model elements.
 */
public enum EoPresentationScaleTypeEnum {
    DEFINED_EXPLICITLY
}
