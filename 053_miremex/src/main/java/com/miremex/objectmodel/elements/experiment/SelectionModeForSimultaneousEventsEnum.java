package com.miremex.objectmodel.elements.experiment;

/**
 * Values of the selection mode for simultaneous events setting of model elements.
 */
public enum SelectionModeForSimultaneousEventsEnum {
    LIFO,
    FIFO,
    random
}
