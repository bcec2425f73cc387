/*
 * Holds one schedule interval that cannot change once made: a start and an end in milliseconds and
 * the value as text. toString joins them, so start 0, end 3600000 and value 5 give "0-3600000 5".
 */
package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An interval of a schedule; it doesn't change once made.
 */
public class Interval implements OMInterval {

    private final long start;
    private final long end;
    private final String value;

    public Interval(long start, long end, String value) {
        this.start = start;
        this.end = end;
        this.value = value;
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
    public String toString() {
        return start + "-" + end + " " + value;
    }
}
