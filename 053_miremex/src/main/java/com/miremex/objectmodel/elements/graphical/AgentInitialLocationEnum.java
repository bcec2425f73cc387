package com.miremex.objectmodel.elements.graphical;

/**
 * Where agents are placed when created.
 */
public enum AgentInitialLocationEnum {
    AT_ANIMATION_POSITION,
    XYZ,
    LOCATION_NAME,
    NODE
}
