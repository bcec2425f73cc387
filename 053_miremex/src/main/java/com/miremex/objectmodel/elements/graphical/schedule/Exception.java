package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An exception of a schedule: from start to end (dates in milliseconds) the schedule takes the
 * value instead of its intervals' one, once or every year.
 */
public class Exception implements OMException {

    private final long start;
    private final long end;
    private final String value;
    private final boolean annually;

    public Exception(boolean annually, long start, long end, String value) {
        this.start = start;
        this.end = end;
        this.value = value;
        this.annually = annually;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isAnnually() {
        return annually;
    }
}
