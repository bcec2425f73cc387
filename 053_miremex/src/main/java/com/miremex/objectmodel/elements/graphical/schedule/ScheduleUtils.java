package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Time arithmetic of schedules.
 */
public final class ScheduleUtils {

    private ScheduleUtils() {
    }

    /**
     * @return the length in milliseconds of the period a calendar schedule repeats with
     */
    public static long getRepeatIntervalMilliseconds(RepeatTimeIntervalEnum interval) {
        switch (interval) {
            case weeks:
                return TimeUnitsIntervalEnum.weeks.getMilliseconds();
            default:
                throw new IllegalArgumentException(String.valueOf(interval));
        }
    }
}
