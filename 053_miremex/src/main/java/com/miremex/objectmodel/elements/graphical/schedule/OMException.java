package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An exception of a schedule: from start to end (dates in milliseconds) the schedule takes the
 * value instead of its intervals' one, once or every year.
 */
public interface OMException {

    boolean isAnnually();

    long getStart();

    long getEnd();

    String getValue();
}
