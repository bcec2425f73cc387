package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A filter of the values a parameter's editor control offers.
 */
public enum EditorControlCustomFilterEnum {
}
