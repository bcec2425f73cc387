package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the time units interval setting of model elements.
 */
public enum TimeUnitsIntervalEnum {
    milliseconds(1L),
    seconds(1000L),
    minutes(60_000L),
    hours(3_600_000L),
    days(86_400_000L),
    weeks(604_800_000L),
    months(2_592_000_000L),
    years(31_536_000_000L);

    private final long millis;

    TimeUnitsIntervalEnum(long milliseconds) {
        this.millis = milliseconds;
    }

    /**
     * @return the length of one unit in milliseconds (a month of 30 days, a year of 365 days)
     */
    public long getMilliseconds() {
        return millis;
    }
}
