package com.miremex.objectmodel.elements.graphical.event;

/**
 * Recurrence of an event.
 */
public interface OMRecurringEventProperties {
}
