package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the line zorder setting of model elements.
 */
public enum LineZOrderEnum {
    ABOVE_AGENTS
}
