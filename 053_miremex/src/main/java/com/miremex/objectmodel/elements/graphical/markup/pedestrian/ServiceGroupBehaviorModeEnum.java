package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the service group behavior mode setting of model elements.
 */
public enum ServiceGroupBehaviorModeEnum {
    SAME_FOR_ALL_GROUPS,
    DEPENDS_ON_INCOMING_GROUP
}
