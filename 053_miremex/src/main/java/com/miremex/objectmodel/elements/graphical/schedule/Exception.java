package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An exception of a schedule: from start to end (dates in milliseconds) the schedule takes the
 * value instead of its intervals' one, once or every year.
 */
public class Exception {

    private final long start;
    private final long end;
    private final String value;
    private final boolean annually;

    public Exception(long start, long end, String value, boolean annually) {
        this.start = start;
        this.end = end;
        this.value = value;
        this.annually = annually;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getValue() {
        return value;
    }

    public boolean isAnnually() {
        return annually;
    }
}
