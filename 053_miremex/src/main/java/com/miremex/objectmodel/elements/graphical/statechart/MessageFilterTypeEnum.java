package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Which messages make a message-triggered transition fire.
 */
public enum MessageFilterTypeEnum {
    unconditionally,
    equalsTo,
    satisfies
}
