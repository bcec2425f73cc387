package com.miremex.objectmodel.elements.graphical.variables;

/**
 * What comes before a parameter in the properties of an agent.
 */
public enum DelimeterType {
    SEPARATOR,
    SEPARATE_SECTION
}
