package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An interval of a schedule: from start to end, in milliseconds from the start of the schedule's
 * period, with the value the schedule takes meanwhile.
 */
public interface OMInterval {

    long getStart();

    long getEnd();

    String getValue();
}
