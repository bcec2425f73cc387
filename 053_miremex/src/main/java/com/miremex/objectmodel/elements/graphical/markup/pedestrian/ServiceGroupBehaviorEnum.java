package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the service group behavior setting of model elements.
 */
public enum ServiceGroupBehaviorEnum {
    ALL_MEMBERS_INDIVIDUALLY,
    ONE_MEMBER_OTHERS_IN_QUEUE,
    ONE_MEMBER_OTHERS_IN_AREA
}
