package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * Values of the file mode setting of model elements.
 */
public enum FileModeEnum {
    READ,
    WRITE,
    WRITE_APPEND
}
