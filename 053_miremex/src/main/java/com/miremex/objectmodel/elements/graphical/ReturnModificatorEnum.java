package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the return modificator setting of model elements.
 */
public enum ReturnModificatorEnum {
    VOID
}
