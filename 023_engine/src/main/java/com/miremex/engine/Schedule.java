package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.LocaleSupport;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Represents a schedule of values: intervals and moments that repeat with a fixed period,
 * optionally overridden by exceptions bound to calendar dates (once or every year).
 * The schedule can be queried for the value at a given time or date, the value that follows it
 * and the times at which these values are set.
 * <p>
 * A schedule created with the default constructor is defined with the setters and the
 * {@code addInterval}, {@code addMoment} and {@code addException} methods, and then built with {@link #initialize()}.
 *
 * @param <V> The type of value that is being stored as part of the schedule
 */
public class Schedule<V extends Serializable> implements OwnerRestorer, Serializable {
    @MireMexCustomSerialization
    private transient Utilities owner;   // restored from outside
    private boolean calendarType = true;
    private long period = 604800000L;
    private long snapTo;

    // repeating intervals
    private int calendarField;     // Calendar.WEEK_OF_YEAR or Calendar.DAY_OF_MONTH

    private int periodCount;    // time units per period, added with calendar.add(calendarField)
    private long start;           // start of the period the schedule is aligned to
    private int firstDayOfWeek;  // preferred first day of week
    /**
     * Sorted offsets within a period. values[i] holds from offsets[i] until the next offset. When
     * offsets is null, values holds only the default value.
     */
    private long[] offsets;
    private Object[] values;

    // exceptions
    private long[] starts;       /* non-recurring exceptions first, then recurring ones moved to the base year */
    private long[] ends;
    private boolean crossesYear = false; /* a recurring exception wraps over the end of the year */
    private Object[] weekValues;
    private int weekCount;       // number of non-recurring exception entries

    /**
     * After setup exactly one of these is set. readObject rebuilds the holder because it is
     * transient.
     */
    private Cursor2 normalCursor;                  // shared cursor in single thread mode
    private transient CursorHolder cursorHolder;   // cursor per thread otherwise
    /**
     * Non-null until initialize. checkInitialized throws once it is null.
     */
    private Definition builder;                    // definition collected before initialize()

    private static final long serialVersionUID = 8265392098248102883L;

    /**
     * Constructs new empty instance of <code>Schedule</code> class.
     * <br>
     * To customize the values and parameters of the schedule, use the following methods and then call {@link #initialize()}:
     * <ul>
     * <li>{@link #setCalendarType(boolean)}</li>
     * <li>{@link #setFirstDayOfWeek(int)}</li>
     * <li>{@link #setTimeUnits(long)}</li>
     * <li>{@link #setPeriod(int)}</li>
     * <li>{@link #setSnapTo(long)}</li>
     * <li>{@link #setSnapTo(int, int, int, int, int, int)}</li>
     * <li>{@link #setDefaultValue(java.io.Serializable)}</li>
     * <li>{@link #setGlueIntervals(boolean)}</li>
     * </ul>
     *
     * @see #setCalendarType(boolean)
     * @see #setFirstDayOfWeek(int)
     * @see #setTimeUnits(long)
     * @see #setPeriod(int)
     * @see #setSnapTo(long)
     * @see #setSnapTo(int,int,int,int,int,int)
     * @see #setDefaultValue(java.io.Serializable)
     * @see #setGlueIntervals(boolean)
     */
    public Schedule() {
        builder = new Definition();
    }

    /**
     * Constructs new ready to use instance of <code>Schedule</code> class with specified parameters.
     */
    public Schedule(Utilities owner, boolean calendarType, int firstDayOfWeek, long period, long snapTo, Long start, V defaultValue, long intervalStarts[], long intervalEnds[], Object values[], boolean glueIntervals, boolean[] exceptionRecurrence, boolean weekly) {
        this.owner = owner;
        this.calendarType = calendarType;
        this.period = period;

        setup(firstDayOfWeek, snapTo, start, defaultValue, intervalStarts, intervalEnds, values, glueIntervals, exceptionRecurrence, weekly);
    }

    /**
     * Builds the schedule from its definition. The definition methods cannot be called afterwards.
     */
    public void initialize() {
        checkInitialized();
        // Example: a week unit and a period of 2 give 1209600000 ms.
        period = builder.period * builder.timeUnit;
        // The time unit is passed as snapTo, and the single-thread flag picks the shared cursor.
        setup(builder.firstDayOfWeek, builder.timeUnit, builder.originStart, builder.defaultValue, builder.toStartArray(), builder.toEndArray(), builder.toValueArray(), builder.glueIntervals, builder.toRecurringFlags(), builder.singleThread);
        builder = null;
    }

    private void setup(int firstDayOfWeek, long snapTo, Long startOfTime, V defaultValue, long intervalStarts[], long intervalEnds[], Object values[], boolean glueIntervals, boolean[] exceptionRecurrence, boolean weekly) {

        // The given first day of week counts only for calendar schedules with a week unit.
        // Otherwise the locale's is used.
        if (!calendarType || snapTo != 604800000L) {
            this.firstDayOfWeek = Calendar.getInstance(LocaleSupport.CALENDAR_LOCALE).getFirstDayOfWeek();
        } else {
            this.firstDayOfWeek = firstDayOfWeek;
        }

        // newCalendar and snapToUnit read firstDayOfWeek, so it is set first.
        configure(calendarType, period, snapTo, startOfTime, defaultValue, intervalStarts, intervalEnds, values, glueIntervals, exceptionRecurrence);

        // Cursors are made after configure, because a cursor copies start and firstDayOfWeek when
        // built.
        if (weekly) {
            normalCursor = new Cursor2();
        } else {
            cursorHolder = new CursorHolder();
        }
    }

    /**
     * Sets a {@link Utilities} component associated with this schedule.
     * This method cannot be called on already initialized schedule.
     *
     * @param owner Object that uses this schedule.
     */
    public void setOwner(Utilities owner) {
        checkInitialized();
        this.owner = owner;
    }

    /**
     * Sets the calendar type for this schedule.
     * {@code true} will set CALENDAR type; {@code false} will set SIMPLE type schedule
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setCalendarType(boolean calendarType) {
        checkInitialized();
        this.calendarType = calendarType;
    }

    /**
     * Sets the first day of week for this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setFirstDayOfWeek(int startOfWeek) {
        checkInitialized();
        builder.firstDayOfWeek = startOfWeek;
    }

    /**
     * Sets the time units for this schedule, in milliseconds.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setTimeUnits(long timeUnits) {
        checkInitialized();
        builder.timeUnit = timeUnits;
    }

    /**
     * Sets the period of the schedule, in time units.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setPeriod(int period) {
        checkInitialized();
        builder.period = period;
    }

    /**
     * Sets the moment (date in milliseconds) the periods of this schedule are aligned to.
     * This method cannot be called on already initialized schedule.
     */
    public void setSnapTo(long start) {
        checkInitialized();
        builder.originStart = start;
    }

    /**
     * Sets the date the periods of this schedule are aligned to. The month is in range 1..12.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setSnapTo(int year, int month, int day, int hour, int minute, int second) {
        checkInitialized();
        long originStart = Utilities.toDateInMillis(year, month - 1, day, hour, minute, second);
        builder.originStart = originStart;
    }

    /**
     * Sets the value that is returned when no interval value is defined.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setDefaultValue(V defaultValue) {
        checkInitialized();
        builder.defaultValue = defaultValue;
    }

    /**
     * Defines whether adjacent or overlapping intervals with the same value are merged into one.
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setGlueIntervals(boolean glue) {
        checkInitialized();
        builder.glueIntervals = glue;
    }

    /**
     * Defines whether the schedule uses one shared cursor ({@code true}) or a separate cursor for each thread ({@code false}).
     * <p>
     * This method cannot be called on already initialized schedule.
     */
    public void setSingleThreadMode(boolean singleThreadMode) {
        checkInitialized();
        builder.singleThread = singleThreadMode;
    }

    /**
     * Adds an interval starting at refPoint1 and finishing at refPoint2 to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param refPoint1 interval start, in time units for a simple schedule, in milliseconds for a calendar one
     * @param refPoint2 interval end, in time units for a simple schedule, in milliseconds for a calendar one
     * @param value     value for interval
     */
    public void addInterval(long refPoint1, long refPoint2, V value) {
        checkInitialized();
        builder.addInterval2(refPoint1, refPoint2, value);
    }

    /**
     * Adds an interval given by week, day of week and time of day of its start and end to this schedule.
     * If the end lies before the start, the interval goes on into the next period.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param startWeekOfYear  week on which the interval starts, counted from 1, must not be negative
     * @param startDayOfWeek   day of week on which the interval starts, {@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}
     * @param startHour        hour of the day at which the interval starts. This value must be within the range {@code 0}..{@code 23}
     * @param startMinute      minute of the hour at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param startSecond      second of the minute at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param endWeekOfYear    week on which the interval ends, counted from 1, must not be negative
     * @param endDayOfWeek     day of week on which the interval ends, {@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}
     * @param endHour          hour of the day at which the interval ends. This value must be within the range {@code 0}..{@code 23}
     * @param endMinute        minute of the hour at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param endSecond        second of the minute at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param value            value for interval
     */
    public void addInterval(int startWeekOfYear, int startDayOfWeek, int startHour, int startMinute, int startSecond,
                            int endWeekOfYear, int endDayOfWeek, int endHour, int endMinute, int endSecond,
                            V value) {
        checkInitialized();

        checkMin(startWeekOfYear, "startWeek", 0);
        checkRange(startDayOfWeek, "startDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
        checkRange(startHour, "startHour", 0, 23);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMin(endWeekOfYear, "endWeek", 0);
        checkRange(endDayOfWeek, "endDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
        checkRange(endHour, "endHour", 0, 23);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);

        checkNotNull(value, "value");

        // The week and day offsets are added before the time of day.
        long startOffset = toMillis(startWeekOfYear, startDayOfWeek, startHour, startMinute, startSecond);
        long endOffset = toMillis(endWeekOfYear, endDayOfWeek, endHour, endMinute, endSecond);

        builder.addInterval2(startOffset, endOffset, value);
    }

    /**
     * Adds an interval starting at startDay, startHour:startMinute:startSecond and ending at endDay, endHour:endMinute:endSecond to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param startDay    day on which the interval starts, counted from 1, must not be negative
     * @param startHour   hour of the day at which the interval starts. This value must be within the range {@code 0}..{@code 23}
     * @param startMinute minute of the hour at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param startSecond second of the minute at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param endDay      day on which the interval ends, counted from 1, must not be negative
     * @param endHour     hour of the day at which the interval ends. This value must be within the range {@code 0}..{@code 23}
     * @param endMinute   minute of the hour at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param endSecond   second of the minute at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param value       value for interval
     * @see #addInterval(int, int, int, int, int, int, int, int, int, int, java.io.Serializable)
     */
    public void addInterval(int startDay, int startHour, int startMinute, int startSecond,
                            int endDay, int endHour, int endMinute, int endSecond,
                            V value) {
        checkInitialized();

        checkMin(startDay, "startDay", 0);
        checkRange(startHour, "startHour", 0, 23);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMin(endDay, "endDay", 0);
        checkRange(endHour, "endHour", 0, 23);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);

        checkNotNull(value, "value");

        // The day goes in the day-of-week slot. Example: day 3 at 12:00 gives 2 × 86400000 +
        // 43200000 = 216000000.
        long startOffset = toMillis(0, startDay, startHour, startMinute, startSecond);
        long endOffset = toMillis(0, endDay, endHour, endMinute, endSecond);

        builder.addInterval2(startOffset, endOffset, value);
    }

    /**
     * Adds an interval starting at startHour:startMinute:startSecond and ending at endHour:endMinute:endSecond to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param startHour   hour at which the interval starts, must not be negative
     * @param startMinute minute of the hour at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param startSecond second of the minute at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param endHour     hour at which the interval ends, must not be negative
     * @param endMinute   minute of the hour at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param endSecond   second of the minute at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param value       value for interval
     * @see #addInterval(int, int, int, int, int, int, int, int, int, int, java.io.Serializable)
     */
    public void addInterval(int startHour, int startMinute, int startSecond,
                            int endHour, int endMinute, int endSecond,
                            V value) {
        checkInitialized();

        // Hours are only checked from below, so 30:00:00 runs into the next day as 108000000.
        checkMin(startHour, "startHour", 0);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMin(endHour, "endHour", 0);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);

        checkNotNull(value, "value");

        long startOffset = toMillis(0, 0, startHour, startMinute, startSecond);
        long endOffset = toMillis(0, 0, endHour, endMinute, endSecond);

        builder.addInterval2(startOffset, endOffset, value);
    }

    /**
     * Adds an interval like {@link #addInterval(int, int, int, int, int, int, java.io.Serializable)} once for each of the given days of week.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param startHour   hour at which the interval starts, must not be negative
     * @param startMinute minute of the hour at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param startSecond second of the minute at which the interval starts. This value must be within the range {@code 0}..{@code 59}
     * @param endHour     hour at which the interval ends, must not be negative
     * @param endMinute   minute of the hour at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param endSecond   second of the minute at which the interval ends. This value must be within the range {@code 0}..{@code 59}
     * @param value       value for interval
     * @param weekDays    days of week, {@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}
     * @see #addInterval(int, int, int, int, int, int, java.io.Serializable)
     */
    public void addInterval(int startHour, int startMinute, int startSecond,
                            int endHour, int endMinute, int endSecond,
                            V value, int[] weekDays) {
        checkInitialized();

        checkMin(startHour, "startHour", 0);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMin(endHour, "endHour", 0);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);

        checkNotNull(value, "value");

        checkNotNull(weekDays, "weekDays");
        long startOffset = toMillis(0, 0, startHour, startMinute, startSecond);
        long endOffset = toMillis(0, 0, endHour, endMinute, endSecond);

        builder.addWeeklyInterval(startOffset, endOffset, value, weekDays);
    }

    /**
     * Adds a moment to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param refPoint moment, in time units for a simple schedule, in milliseconds for a calendar one
     * @param value    value set at the moment
     */
    public void addMoment(long refPoint, V value) {
        checkInitialized();
        // A moment is an interval whose start equals its end.
        builder.addInterval2(refPoint, refPoint, value);
    }

    /**
     * Adds a moment given by week, day of week and time of day to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param weekOfYearOrMonth week on which the moment occurs, counted from 1, must not be negative
     * @param dayOfWeek     day of week on which the moment occurs, {@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}
     * @param hour          hour of the day at which the moment occurs. This value must be within the range {@code 0}..{@code 23}
     * @param minute        minute of the hour at which the moment occurs. This value must be within the range {@code 0}..{@code 59}
     * @param second        second of the minute at which the moment occurs. This value must be within the range {@code 0}..{@code 59}
     * @param value         value for moment
     */
    public void addMoment(int weekOfYearOrMonth, int dayOfWeek, int hour, int minute, int second,
                          V value) {
        checkInitialized();

        checkMin(weekOfYearOrMonth, "week", 0);
        checkRange(dayOfWeek, "dayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
        checkRange(hour, "hour", 0, 23);
        checkRange(minute, "minute", 0, 59);
        checkRange(second, "second", 0, 59);

        checkNotNull(value, "value");

        long offset = toMillis(weekOfYearOrMonth, dayOfWeek, hour, minute, second);

        builder.addInterval2(offset, offset, value);
    }

    /**
     * Adds a moment given by day and time of day to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param day    day, counted from 1, must not be negative
     * @param hour   hour of the day. This value must be within the range {@code 0}..{@code 23}
     * @param minute minute of the hour. This value must be within the range {@code 0}..{@code 59}
     * @param second second of the minute. This value must be within the range {@code 0}..{@code 59}
     * @param value  value to use
     * @see #addMoment(int,int,int,int,int,java.io.Serializable)
     */
    public void addMoment(int day, int hour, int minute, int second,
                          V value) {
        checkInitialized();

        checkMin(day, "day", 0);
        checkRange(hour, "hour", 0, 23);
        checkRange(minute, "minute", 0, 59);
        checkRange(second, "second", 0, 59);

        checkNotNull(value, "value");

        long offset = toMillis(0, day, hour, minute, second);

        builder.addInterval2(offset, offset, value);
    }

    /**
     * Adds a moment given by time of day to this schedule.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param hour   hour, must not be negative
     * @param minute minute of the hour. This value must be within the range {@code 0}..{@code 59}
     * @param second second of the minute. This value must be within the range {@code 0}..{@code 59}
     * @param value  value to use
     * @see #addMoment(int,int,int,int,int,java.io.Serializable)
     */
    public void addMoment(int hour, int minute, int second,
                          V value) {
        checkInitialized();

        checkMin(hour, "hour", 0);
        checkRange(minute, "minute", 0, 59);
        checkRange(second, "second", 0, 59);

        checkNotNull(value, "value");

        long offset = toMillis(0, 0, hour, minute, second);

        builder.addInterval2(offset, offset, value);
    }

    /**
     * Adds a moment like {@link #addMoment(int, int, int, java.io.Serializable)} once for each of the given days of week.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param hour     hour, must not be negative
     * @param minute   minute of the hour. This value must be within the range {@code 0}..{@code 59}
     * @param second   second of the minute. This value must be within the range {@code 0}..{@code 59}
     * @param value    value for moment
     * @param weekDays days of week, {@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}
     * @see #addMoment(int, int, int, java.io.Serializable)
     */
    public void addMoment(int hour, int minute, int second, V value, int[] weekDays) {
        checkInitialized();

        checkMin(hour, "hour", 0);
        checkRange(minute, "minute", 0, 59);
        checkRange(second, "second", 0, 59);

        checkNotNull(value, "value");
        checkNotNull(weekDays, "weekDays");

        long offset = toMillis(0, 0, hour, minute, second);

        builder.addWeeklyInterval(offset, offset, value, weekDays);
    }

    /**
     * Adds an exception bound to calendar dates to this schedule.
     * A recurring exception is repeated every year, a non-recurring one applies once.
     * <p>
     * This method cannot be called on already initialized schedule.
     *
     * @param startYear   year at which the interval starts
     * @param startMonth  month (1..12) at which the interval starts
     * @param startDay    day of month (0..31) at which the interval starts
     * @param startHour   hour of the day (0..23) at which the interval starts
     * @param startMinute minute of the hour (0..59) at which the interval starts
     * @param startSecond second of the minute (0..59) at which the interval starts
     * @param endYear     year at which the interval ends
     * @param endMonth    month (1..12) at which the interval ends
     * @param endDay      day of month (0..31) at which the interval ends
     * @param endHour     hour of the day (0..23) at which the interval ends
     * @param endMinute   minute of the hour (0..59) at which the interval ends
     * @param endSecond   second of the minute (0..59) at which the interval ends
     * @param value       value for interval
     * @param recurring   whether the exception repeats every year
     */
    public void addException(int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
                             int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
                             V value, boolean recurring) {
        checkInitialized();

        checkMin(startYear, "startYear", 0);
        checkRange(startMonth, "startMonth", Calendar.JANUARY + 1, Calendar.DECEMBER + 1);
        checkRange(startDay, "startDay", 0, 31);
        checkRange(startHour, "startHour", 0, 23);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);

        checkMin(endYear, "endYear", 0);
        checkRange(endMonth, "endMonth", Calendar.JANUARY + 1, Calendar.DECEMBER + 1);
        checkRange(endDay, "endDay", 0, 31);
        checkRange(endHour, "endHour", 0, 23);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);

        checkNotNull(value, "value");

        // Exception bounds are absolute dates in milliseconds, not offsets within the period.
        long startTime = Utilities.toDateInMillis(startYear, startMonth - 1, startDay, startHour, startMinute, startSecond);
        long endTime = Utilities.toDateInMillis(endYear, endMonth - 1, endDay, endHour, endMinute, endSecond);

        builder.addExceptionInterval(startTime, endTime, value, recurring);
    }

    private void checkRange(int value, String parameterName, int lowerLimit, int upperLimit) {
        if (value < lowerLimit || value > upperLimit)
            throw formatError(UiMessages.VALUE_OUT_OF_RANGE, parameterName, lowerLimit, upperLimit);
    }

    private void checkMin(int value, String parameterName, int lowerLimit) {
        if (value < lowerLimit)
            throw formatError(UiMessages.VALUE_TOO_SMALL, parameterName, lowerLimit);
    }

    private void checkNotNull(Object value, String parameterName) {
        if (value == null)
            throw formatError(UiMessages.VALUE_IS_NULL, parameterName);
    }

    final void checkUninitialized() {
        if (builder != null)
            error(UiMessages.SCHEDULE_NOT_INITIALIZED);
    }

    final void checkInitialized() {
        if (builder == null)
            throw error(UiMessages.SCHEDULE_ALREADY_INITIALIZED);
    }

    /**
     * Builds, but does not throw, the exception. It comes from the owner when one is set.
     */
    RuntimeException formatError(String pattern, Object... params) {
        String message = String.format(pattern, params);
        return owner != null ? owner.error(message) : EngineUtils.runtimeError(message);
    }

    RuntimeException error(String message) {
        return owner != null ? owner.error(message) : EngineUtils.runtimeError(message);
    }

    /**
     * All calendars share firstDayOfWeek, so WEEK_OF_YEAR steps and DAY_OF_WEEK settings agree on
     * where a week begins.
     */
    private Calendar newCalendar() {
        Calendar result = Calendar.getInstance(LocaleSupport.CALENDAR_LOCALE);
        result.setFirstDayOfWeek(firstDayOfWeek);
        return result;
    }

    /**
     * Per-thread cursors keep one thread's cached bounds from being changed by another.
     */
    private Cursor2 cursor() {
        return normalCursor != null ? normalCursor : cursorHolder.get();
    }

    private void configure(boolean calendarType, long period, long snapTo, Long originStart, V defaultValue, long[] intervalStarts, long[] intervalEnds, Object[] values, boolean glueIntervals, boolean[] exceptionRecurrence) {
        this.calendarType = calendarType;
        this.period = period;

        // Runs before the period check, so an unsupported calendar unit fails with its own
        // message.
        if (calendarType)
            setCalendarField(snapTo);
        this.snapTo = snapTo;

        // period must be positive and a whole number of units. Example: 1209600000 with a week
        // unit gives periodCount 2, while 90000000 with a day unit throws.
        if (period <= 0 || (period % snapTo != 0)) throw new RuntimeException(String.format(UiMessages.PERIOD_NOT_MULTIPLE_OF_TIME_UNITS, period, formatTime(period), snapTo, unitName(snapTo)));
        this.periodCount = (int) (period / snapTo);

        // A missing origin means the date at model time 0 for a calendar schedule, and 0 for a
        // simple one.
        if (originStart == null) originStart = calendarType ? engine().timeToDateInMillis(0) : 0L;
        this.start = snapToUnit(originStart, calendarType, period, snapTo);

        buildIntervals(defaultValue, intervalStarts, intervalEnds, values, glueIntervals, exceptionRecurrence);
    }

    /**
     * Returns the time units of this schedule, in milliseconds.
     */
    public long getTimeUnits() {
        return snapTo;
    }

    /**
     * Returns the time-out until the next value in this schedule.<br/>
     * Equivalent to call {@code getTimeOfNextValue() - time()}.<br/>
     *
     * @return amount of time until the next value
     * @see Schedule#getTimeOfNextValue()
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue() {
        return getTimeOfNextValue() - engine().time();
    }

    /**
     * Returns the time-out until the next value in this schedule with respect to the time provided {@code time}.<br/>
     * Equivalent to call {@code getTimeOfNextValue(time) - time}.<br/>
     *
     * @return amount of time until the next value
     * @see Schedule#getTimeOfNextValue(double)
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue(double time) {
        return getTimeOfNextValue(time) - time;
    }

    /**
     * Returns the time-out until the next value in this schedule with respect to the date provided {@code date}.
     * <br/>
     * Equivalent to call {@code getTimeOfNextValue(date) - dateToTime(date)}; returns {@code NaN} for {@code null}<br/>
     *
     * @return amount of time until the next value
     * @see Schedule#getTimeOfNextValue(Date)
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue(Date date) {
        if (date == null) return Double.NaN;
        else
            return getTimeOfNextValue(date) - engine().dateToTime(date);
    }

    /**
     * Returns the time when the next value is set in this schedule.<br/>
     * Equivalent to call {@code getTimeOfNextValue(time())}.<br/>
     *
     * @return model time of the next value
     * @see Schedule#getTimeOfNextValue(double)
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue() {
        return getTimeOfNextValue(engine().time());
    }

    /**
     * Returns the time when the value following the one at the specified time is set.<br/>
     *
     * @param time model time
     * @return model time of the next value; infinity if the value never changes, {@code NaN} for infinite or {@code NaN} time
     * @see Schedule#getTimeOfNextValue()
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time)) return Double.NaN;

        long date = engine().timeToDateInMillis(time);
        return nextTime(date);
    }

    /**
     * Returns the time when the value following the one at the specified {@code date} is set.<br/>
     *
     * @param date date to query
     * @return model time of the next value; infinity if the value never changes, {@code NaN} for {@code null}
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue(Date date) {
        if (date == null) return Double.NaN;

        return nextTime(date.getTime());
    }

    /**
     * Returns the date when the next value is set, or {@code null} if the value never changes.
     */
    public Date getDateOfNextValue() {
        return getDateOfNextValue(engine().time());
    }

    /**
     * Returns the date when the value following the one at the specified time is set, or {@code null} if the value never changes.
     */
    public Date getDateOfNextValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time)) return null;

        long date = engine().timeToDateInMillis(time);
        return nextDate(date);
    }

    /**
     * Returns the date when the value following the one at the specified date is set, or {@code null} if the value never changes.
     */
    public Date getDateOfNextValue(Date date) {
        if (date == null) return null;

        return nextDate(date.getTime());
    }

    /**
     * Returns the next value in this schedule at present time.<br/>
     * Equivalent to call {@code getNextValue(time())}.<br/>
     *
     * @return value, taken from this schedule
     * @see Schedule#getNextValue(double)
     */
    public V getNextValue() {
        return getNextValue(engine().time());
    }

    /**
     * Returns the value following the one at the specified model time.<br/>
     *
     * @param time model time, same as taken by {@link Engine#time()}
     * @return value, taken from this schedule
     * @see Schedule#getNextValue()
     */
    public V getNextValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time))
            return null;

        long date = engine().timeToDateInMillis(time);
        return valueAt(date);
    }

    /**
     * Returns the value following the one at the specified time given in the specified time units.<br/>
     *
     * @param time time to query with time units notation
     * @return value, taken from this schedule
     */
    public V getNextValue(double time, TimeUnits timeUnits) {
        return getNextValue(toModelTime(time, timeUnits));
    }

    /**
     * Returns the value following the one at the specified date.
     *
     * @return value, taken from this schedule
     */
    public V getNextValue(Date date) {
        if (date == null) return null;
        return valueAt(date.getTime());
    }

    /**
     * Returns the time when the current value was set.<br/>
     * Equivalent to call {@code getTimeOfValue(time())}.<br/>
     *
     * @return time when the current value was set
     * @see Schedule#getTimeOfValue(double)
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue() {
        return getTimeOfValue(engine().time());
    }

    /**
     * Returns the time when value at specified model time was set.<br/>
     *
     * @param time moment at which value should be taken
     * @return time when the value was set; negative infinity if it was always set
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time)) return Double.NaN;

        return timeOfStart(engine().timeToDateInMillis(time));
    }

    /**
     * Returns the time when value at specified date was set.<br/>
     *
     * @param date date
     * @return time when the value was set; negative infinity if it was always set
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue(Date date) {
        if (date == null) return Double.NaN;

        return timeOfStart(date.getTime());
    }

    /**
     * Returns the date when the current value was set.<br/>
     * Equivalent to call {@code getDateOfValue(time())}.<br/>
     *
     * @return date when the current value was set, or {@code null} if it was always set
     * @see Schedule#getDateOfValue(double)
     */
    public Date getDateOfValue() {
        return getDateOfValue(engine().time());
    }

    /**
     * Returns the date when value at specified model time was set.<br/>
     *
     * @param time moment at which value should be taken
     * @return date when the value was set, or {@code null} if it was always set
     */
    public Date getDateOfValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time)) return null;

        return dateOfStart(engine().timeToDateInMillis(time));
    }

    /**
     * Returns the date when value at specified date was set.<br/>
     *
     * @param date date
     * @return date when the value was set, or {@code null} if it was always set
     */
    public Date getDateOfValue(Date date) {
        if (date == null) return null;

        return dateOfStart(date.getTime());
    }

    /**
     * Returns the current value at the current time.<br/>
     *
     * @return value, taken from this schedule
     */
    public V getValue() {
        return getValue(engine().time());
    }

    /**
     * Returns the current value of this schedule at the specified model time.
     *
     * @param time to query, same as taken by {@link Engine#time()}
     * @return value, taken from this schedule
     * @see Schedule#getValue()
     */
    public V getValue(double time) {
        if (Double.isInfinite(time) || Double.isNaN(time)) return null; // infinite dates/times is ambiguous

        long date = engine().timeToDateInMillis(time);
        return currentValue(date);
    }

    /**
     * Returns the value at the specified time given in the specified time units.<br/>
     *
     * @param time      to query
     * @param timeUnits time units of {@code time}
     * @return value taken from this schedule
     * @see Schedule#getValue(double)
     */
    public V getValue(double time, TimeUnits timeUnits) {
        return getValue(toModelTime(time, timeUnits));
    }

    /**
     * Returns the current value at the specified {@code date}.<br/>
     *
     * @return value, taken from this schedule
     * @see Schedule#getValue(double)
     */
    public V getValue(Date date) {
        if (date == null) return null; // infinite dates/times is ambiguous

        return currentValue(date.getTime());
    }

    /**
     * Returns a line representation of this schedule.<br/>
     */
    @Override
    public String toString() {
        Date dateOfValue = getDateOfValue();
        Date dateOfNextValue = getDateOfNextValue();
        String result = String.format(UiMessages.SCHEDULE_STATE,
                periodCount, unitName(snapTo),
                formatValue(getValue()),
                getTimeOfValue(),
                dateOfValue != null ? Utilities.formatDayOfWeek(Utilities.getDayOfWeek(dateOfValue), false) : "-",
                dateOfValue != null ? Utilities.format(dateOfValue) : "-",
                dateOfNextValue != null ? formatValue(getNextValue()) : "-");
        if (dateOfNextValue != null)
            result += String.format(UiMessages.SCHEDULE_NEXT_VALUE,
                    getTimeoutToNextValue(),
                    Utilities.formatDayOfWeek(Utilities.getDayOfWeek(dateOfNextValue), false),
                    Utilities.format(dateOfNextValue));
        return result;
    }

    static String formatValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? UiMessages.TRUE_TEXT : UiMessages.FALSE_TEXT;
        } else if (value instanceof Double) {
            return Utilities.format((Double) value);
        } else if (value instanceof Integer) {
            return Utilities.format((Integer) value);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Calendar schedules support only week and day units. The period then advances with
     * Calendar.add and follows DST changes.
     */
    private void setCalendarField(long timeUnit) {
        if (timeUnit == 604800000L) {
            calendarField = Calendar.WEEK_OF_YEAR;
        } else if (timeUnit == 86400000L) {
            calendarField = Calendar.DAY_OF_MONTH;
        } else { throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_CALENDAR_TIME_UNITS, timeUnit, unitName(timeUnit))); }
    }

    /**
     * A calendar start is moved to midnight and, for a week unit, to the firstDayOfWeek of the
     * same calendar week. A simple start is cut to a whole number of units.
     */
    private long snapToUnit(long start, boolean calendarType, long period, long timeUnit) {
        if (calendarType) {
            Calendar c = newCalendar();
            c.setTimeInMillis(start);
            EngineUtils.resetTimeOfDay(c);
            if (timeUnit == 604800000L) {
                int startDay = firstDayOfWeek;
                c.set(Calendar.DAY_OF_WEEK, startDay);
            } else if (timeUnit != 86400000L) { throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_CALENDAR_TIME_UNITS, snapTo, unitName(snapTo))); }
            return c.getTimeInMillis();
        } else {
            // The remainder keeps the sign of start, so a negative start rounds toward zero.
            // Example: 90000000 with a daily unit gives 86400000.
            start -= start % timeUnit;
            return engine().timeToDateInMillis(start);
        }
    }

    /**
     * Entry layout: regular intervals or moments first, exceptions after them.
     */
    private void buildIntervals(V defaultValue, long[] starts, long[] ends, Object[] values, boolean glueIntervals, boolean[] exceptionRecurrence) {
        int exceptionsCount = exceptionRecurrence != null ? exceptionRecurrence.length : 0;

        // Accepted shapes: ends null, ends matching starts, or ends given only for the exceptions.
        if (starts == null || values == null || (ends != null && ends.length != starts.length && (exceptionsCount == 0 || ends.length != exceptionsCount)) || starts.length != values.length || exceptionsCount > starts.length)
            throw new IllegalArgumentException(String.format(UiMessages.INCONSISTENT_ARRAY_LENGTHS,
                    starts != null ? starts.length : "<null>",
                    ends != null ? ends.length : "<null>",
                    values != null ? values.length : "<null>",
                    exceptionRecurrence != null ? exceptionRecurrence.length : "<null>"));

        // the repeating intervals come first, the exceptions follow them
        int weeklyIntervalsCount = starts.length - exceptionsCount;

        // When ends covers more than the exceptions, the regular entries are intervals. Otherwise
        // they are moments.
        if (ends != null && ends.length > exceptionsCount) {
            buildRanges(defaultValue, starts, ends, values, weeklyIntervalsCount, glueIntervals);
        } else {
            // No regular entries: offsets stays null and only the default value is kept.
            if (starts.length == exceptionsCount) {
                this.offsets = null;
                this.values = new Object[]{defaultValue};

            } else {
                buildMoments(starts, values, weeklyIntervalsCount, glueIntervals);
            }
        }

        // The empty arrays make findValue skip both exception searches.
        if (exceptionsCount > 0) {
            buildWeekly(starts, ends, values, exceptionRecurrence);
        } else {
            weekCount = 0;
            this.starts = this.ends = new long[0];
            weekValues = new Object[0];
        }

    }

    /**
     * Builds sorted, non-overlapping intervals. A later interval always takes over the part it
     * overlaps, and gluing only lets it merge with an equal-valued neighbour. The result is points
     * of change within [0, period).
     */
    private void buildRanges(V defaultValue, long[] starts, long[] ends, Object[] values, int n, boolean glueIntervals) {
        List<Interval> list = new ArrayList<Interval>(n);
        boolean preferPrevious = !glueIntervals;
        boolean firstEndsAtMidnight = false;
        for (int i = 0; i < n; i++) {
            long s = starts[i];
            long e = ends[i];
            if (s < 0 || e < 0)
                throw new RuntimeException(String.format(UiMessages.NEGATIVE_INTERVAL_BOUNDS, s, e));
            else if (s < period && e <= period) {
                // An end at 0 with a non-zero start means the end of the period. Example: 22:00 to
                // 0:00 in a daily period becomes 79200000 to 86400000.
                if (s != 0 && e == 0)
                    e = period;
                if (s == 0 || e == period)
                    firstEndsAtMidnight = false;
                // Example of a wrapping interval: 22:00 to 06:00 in a daily period becomes [0,
                // 21600000) and [79200000, 86400000).
                if (e < s) {
                    // interval wrapping over the period end is split in two
                    insertInterval(list, new Interval(0, e, values[i]), preferPrevious);
                    insertInterval(list, new Interval(s, e = period, values[i]), preferPrevious);
                    firstEndsAtMidnight = true;
                } else
                    insertInterval(list, new Interval(s, e, values[i]), preferPrevious);
            } else
                throw new RuntimeException(String.format(UiMessages.INTERVAL_OUTSIDE_PERIOD, s, formatTime(s), e, formatTime(e)));
        }

        List<Long> times = new ArrayList<Long>();
        List<Object> vals = new ArrayList<Object>();
        for (int i = 0; i < list.size(); i++) {
            Interval cur = list.get(i);
            // A zero-length interval adds no start point. Only the switch back to the default
            // value is recorded at its position.
            if (cur.start != cur.end) {
                times.add(cur.start);
                vals.add(cur.value);
            }
            // The last interval is followed by the first one of the next period.
            long next = i + 1 < list.size() ? list.get(i + 1).start : list.get(0).start + period;
            if (cur.end != next) {
                times.add(cur.end);
                vals.add(defaultValue);
            }
        }

        // The value set by the wrapping interval's later part carries over the period end, so the
        // point at 0 repeats it and is dropped. A later interval starting at 0 or ending at the
        // period end clears the flag.
        if (firstEndsAtMidnight) {
            times.remove(0);
            vals.remove(0);
        } else if (!times.isEmpty() && times.get(times.size() - 1) == period) {
            times.add(0, times.remove(times.size() - 1) - period);
            // times already has its element back at the front, so its size equals vals' size and
            // names vals' last index.
            vals.add(0, vals.remove(times.size() - 1));
        }

        this.offsets = new long[times.size()];
        for (int i = 0; i < offsets.length; i++)
            offsets[i] = times.get(i);
        this.values = vals.toArray();
    }

    private String formatTime(long time) {
        if (calendarType) {
            long minutes = time / (60 * 1000);
            int second = (int) (minutes % 60);
            long hours = minutes / 60;
            int minute = (int) (hours % 24);
            long days = hours / 24;
            int day = (int) (snapTo != 604800000L ? days : days % 7);
            StringBuilder sb = new StringBuilder();
            if (snapTo == 604800000L) {
                sb.append((int) (days / 7)).append(UiMessages.WEEK_SUFFIX);
            }
            sb.append(day).append(UiMessages.DAY_SUFFIX);
            if (minute < 10) sb.append('0');
            sb.append(minute).append(':');
            if (second < 10) sb.append('0');
            sb.append(second);
            return sb.toString();
        } else {
            return String.valueOf(time / snapTo) + " " + unitName(snapTo);
        }
    }

    private static String unitName(long snapTo) {
        if (snapTo == 3600000L) {
            return UiMessages.HOURS;
        } else if (snapTo == 86400000L) {
            return UiMessages.DAYS;
        } else if (snapTo == 60000L) {
            return UiMessages.MINUTES;
        } else if (snapTo == 604800000L) {
            return UiMessages.WEEKS;
        } else if (snapTo == 2592000000L) {
            return UiMessages.MONTHS;
        } else if (snapTo == 31536000000L) {
            return UiMessages.YEARS;
        } else if (snapTo == 1000L) {
            return UiMessages.SECONDS;
        } else if (snapTo == 1L) {
            return UiMessages.MILLISECONDS;
        } else {
            return UiMessages.OTHER_TIME_UNITS;
        }
    }

    /**
     * Moments are reduced modulo the period and sorted. The sort is stable, so of several moments
     * at one offset the one added first is kept.
     */
    private void buildMoments(long[] starts, Object[] vals, int n, boolean glueIntervals) {

        List<Interval> list = new ArrayList<Interval>(n);
        for (int i = 0; i < n; i++) {
            long cur = starts[i];
            if (cur < 0)
                throw new RuntimeException(String.format(UiMessages.NEGATIVE_MOMENT, cur));

            // Example: 90000000 in a daily period gives 3600000.
            long e = cur % period;
            list.add(new Interval(e, 0L, vals[i]));
        }

        Collections.sort(list);

        // The list is non-empty here, because the caller handles the case with no moments.
        Interval last = list.get(list.size() - 1);
        for (Iterator<Interval> iterator = list.iterator(); iterator.hasNext(); ) {
            Interval interval = iterator.next();
            // The first element is compared with the last, so the check wraps around the period.
            // With gluing, a moment repeating the previous value changes nothing and is dropped.
            if (interval != last && (interval.start == last.start || glueIntervals && EngineUtils.equalsNullable(interval.value, last.value))) {
                iterator.remove();

            } else {
                last = interval;
            }
        }

        this.offsets = new long[list.size()];
        this.values = new Object[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            Interval cur = list.get(i);
            this.offsets[i] = cur.start;
            this.values[i] = cur.value;
        }
    }

    /**
     * Non-recurring exceptions stay at their absolute dates in `weeks`. Recurring ones are moved
     * to the base year in `exceptions`. findValue consults `weeks` first, so a non-recurring
     * exception wins unless a recurring one defined after it cuts it out below.
     */
    private void buildWeekly(long[] starts, long[] ends, Object[] vals, boolean[] exceptionRecurrence) {
        Calendar cal = newCalendar();

        int weeklyIntervalsCount = starts.length - exceptionRecurrence.length;
        int exceptionsCount = exceptionRecurrence.length;

        List<Interval> exceptions = new ArrayList<Interval>(exceptionsCount);
        List<Interval> weeks = new ArrayList<Interval>(exceptionsCount);
        Set<Integer> overwriteInfluence = new HashSet<Integer>();

        crossesYear = false;

        int exceptionNumber;
        // ends either covers every entry or only the exception entries. In the second case the
        // exception ends start at index 0.
        int endNumber = ends.length > exceptionRecurrence.length ? weeklyIntervalsCount : 0;
        exceptionNumber = 0;

        for (int number = weeklyIntervalsCount; number < starts.length; number++) {
            long currentStart = starts[number];
            long currentEnd = ends[endNumber];

            // Start after end is rejected. Equal bounds give a zero-length exception.
            if (currentStart > currentEnd)
                throw new RuntimeException(String.format(UiMessages.EXCEPTION_START_AFTER_END, Utilities.format(new Date(currentStart)), Utilities.format(new Date(currentEnd))));

            if (exceptionRecurrence[exceptionNumber]) {
                // recurring exceptions are moved to the base year
                int translate = baseYear - yearOf(cal, currentStart);

                long start = withYear(cal, currentStart, baseYear);
                long end = withYear(cal, currentEnd, translate + yearOf(cal, currentEnd));
                boolean overwriteIntervals = false;

                if (start == baseYearStart || end == nextYearStart)
                    crossesYear = false;

                // An exception running past the year end is split. The part after 1 January is
                // stored at the start of the base year, and the rest is clipped at nextYearStart.
                if (end > nextYearStart) {
                    if (start != baseYearStart) {
                        crossesYear = true;
                        long mid = withYear(cal, start, baseYear + 1);		// the start one year later
                        // The end is capped at the start one year later, so the two parts never
                        // overlap. Example: 20 Dec to 5 Jan gives [1 Jan, 5 Jan) and [20 Dec, next
                        // 1 Jan).
                        mid = withYear(cal, Math.min(end, mid), baseYear);		// part after the year end, moved back into the base year
                        insertInterval(exceptions, new Interval(baseYearStart, mid, vals[number]), true);
                        // Years holding non-recurring exceptions that were defined earlier lose
                        // the part this recurring exception covers there.
                        for (int year : overwriteInfluence) {
                            overwriteInterval(weeks, new Interval(withYear(cal, baseYearStart, year), withYear(cal, mid, year), null));
                        }
                    }
                    end = nextYearStart;
                    // An end on the next 1 January needs year + 1 when copied into another year,
                    // because withYear would otherwise put it at the start of that same year.
                    overwriteIntervals = true;
                } else if (end == nextYearStart)
                    overwriteIntervals = true;
                insertInterval(exceptions, new Interval(start, end, vals[number]), true);
                for (int year : overwriteInfluence) {
                    overwriteInterval(weeks, new Interval(withYear(cal, start, year),
                            withYear(cal, end, year + (overwriteIntervals ? 1 : 0)), null)); // an interval reaching the year end ends in the following year
                }
            } else {
                int startYear = yearOf(cal, currentStart);
                int endYear = yearOf(cal, currentEnd);
                // Every year the non-recurring exception touches is recorded, so later recurring
                // exceptions cut into each of them.
                for (int year = startYear; year <= endYear; year++)	// years touched by non-recurring exceptions
                    overwriteInfluence.add(year);
                insertInterval(weeks, new Interval(currentStart, currentEnd, vals[number]), true);
            }

            exceptionNumber++;
            endNumber++;
        }

        // The layout is weeks first, then exceptions. Both are kept sorted by start through
        // insertInterval, which the binary searches in findValue rely on.
        this.weekCount = weeks.size();

        this.starts = new long[weekCount + exceptions.size()];
        this.ends = new long[this.starts.length];
        weekValues = new Object[this.starts.length];

        int index = 0;
        for (Interval weekInterval : weeks) {
            this.starts[index] = weekInterval.start;
            this.ends[index] = weekInterval.end;
            this.weekValues[index] = weekInterval.value;
            index++;
        }
        for (Interval exceptionInterval : exceptions) {
            this.starts[index] = exceptionInterval.start;
            this.ends[index] = exceptionInterval.end;
            this.weekValues[index] = exceptionInterval.value;
            index++;
        }
    }

    /**
     * 2008 is a leap year, so a recurring exception on 29 February keeps its day when moved here.
     */
    private static final int baseYear = 2008;                             // year recurring exceptions are moved to
    private static final long baseYearStart;                         // m/s of jan 1 of base year, 00:00:00

    private static final long nextYearStart;                         // m/s of jan 1 of next year, 00:00:00

    static {
        // The bounds are local midnights in the default time zone that Calendar.getInstance uses.
        Calendar cal = Calendar.getInstance(LocaleSupport.CALENDAR_LOCALE);
        cal.set(baseYear, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        baseYearStart = cal.getTimeInMillis();

        cal.set(Calendar.YEAR, baseYear + 1);
        nextYearStart = cal.getTimeInMillis();
    }

    /**
     * Reuses and changes the passed calendar. The lenient calendar turns 29 February into 1 March
     * in a non-leap year.
     */
    private static long withYear(Calendar c, long time, int year) {
        c.setTimeInMillis(time);
        c.set(Calendar.YEAR, year);
        return c.getTimeInMillis();
    }

    private static int yearOf(Calendar c, long time) {
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR);
    }

    // inserts an interval into a list sorted by start, cutting or replacing the intervals it overlaps
    private void insertInterval(List<Interval> offsets, Interval cur, boolean preferPrevious) {
        // The list must be sorted by start with distinct starts, because the binary search
        // compares starts only.
        final int i = Collections.binarySearch(offsets, cur);
        if (i >= 0) {
            // an interval with the same start exists: overwrite
            if (cur.isEmpty()) return;
            // Removing at i shifts the following intervals in, so i stays fixed.
            while (i < offsets.size()) {
                final Interval nextInterval = offsets.get(i);
                if (cur.end < nextInterval.end) {
                    // With merging allowed, an equal-valued interval with the same start and a
                    // later end already covers cur.
                    if (preferPrevious || !EngineUtils.equalsNullable(cur.value, nextInterval.value)) {
                        offsets.set(i, new Interval(cur.end, nextInterval.end, nextInterval.value));
                        offsets.add(i, cur);
                    }
                    return;
                }
                offsets.remove(i);
            }
            offsets.add(cur);
            return;
        }
        int insertionIndex = -i - 1;
        if (insertionIndex > 0) {
            Interval previousInterval = offsets.get(insertionIndex - 1);
            if (previousInterval.end > cur.start) {
                if (!preferPrevious && EngineUtils.equalsNullable(cur.value, previousInterval.value)) {
                    if (!cur.isEmpty()) {
                        offsets.remove(insertionIndex - 1);
                        insertionIndex--;

                        cur = new Interval(previousInterval.start, Math.max(previousInterval.end, cur.end), cur.value);
                    }
                } else {
                    splitPrevious(offsets, cur, insertionIndex, previousInterval);
                }
            }
        }

        while (insertionIndex < offsets.size()) {
            final Interval nextInterval = offsets.get(insertionIndex);
            if (cur.end <= nextInterval.start) {
                // An empty interval exactly at the next start is dropped.
                if (cur.end < nextInterval.start || !cur.isEmpty()) {
                    offsets.add(insertionIndex, cur);
                }
                return;
            }
            // cur cuts the head off the next interval. With merging allowed and equal values, the
            // two become one.
            if (cur.end < nextInterval.end) {  // [cur.end, nextInterval.end) <- nextInterval
                if (!preferPrevious && EngineUtils.equalsNullable(cur.value, nextInterval.value)) {
                    offsets.set(insertionIndex, new Interval(cur.start, nextInterval.end, cur.value));
                } else {
                    offsets.set(insertionIndex, new Interval(cur.end, nextInterval.end, nextInterval.value));
                    offsets.add(insertionIndex, cur);
                }
                return;
            }
            offsets.remove(insertionIndex);
        }
        offsets.add(cur);
    }

    /**
     * Example: previous [0,100) and cur [30,50) leave [0,30) and the tail [50,100). The caller
     * then inserts cur between them.
     */
    private static void splitPrevious(List<Interval> offsets, Interval cur, int insertionIndex, Interval previousInterval) {
        offsets.set(insertionIndex - 1, new Interval(previousInterval.start, cur.start, previousInterval.value));
        if (cur.end < previousInterval.end) {
            offsets.add(insertionIndex, new Interval(cur.end, previousInterval.end, previousInterval.value));
        }
    }

    /**
     * Removes whatever the range covers. Its value is ignored.
     */
    private void overwriteInterval(List<Interval> weeks, Interval range) {
        int i = Collections.binarySearch(weeks, range);
        if (i < 0) i = -1 - i;
        if (i > 0) {
            final Interval previousInterval = weeks.get(i - 1);
            if (previousInterval.end > range.start) {
                splitPrevious(weeks, range, i, previousInterval);
            }
        }
        if (range.isEmpty()) return;
        boolean merged = false;
        for (int j = i; !merged && j < weeks.size(); j++) {
            final Interval interval = weeks.get(j);
            if (interval.end <= range.end) {
                // j is stepped back to make up for the removal.
                weeks.remove(j--);
            } else {
                if (interval.start < range.end) {       // is covering start of current range
                    weeks.set(j, new Interval(range.end, interval.end, interval.value));
                }
                merged = true;
            }
        }
    }

    private Engine engine() {
        return owner.getEngine();
    }

    private static int dstOffset(Calendar c) {
        return c.get(Calendar.DST_OFFSET) + c.get(Calendar.ZONE_OFFSET);
    }

    // moves the calendar by whole days towards the given time and returns the number of days moved
    private static int dayOffsetTo(Calendar c, long to) {
        final double d = 86400000.0;
        final int dayOffset = (int) Math.floor((to - c.getTimeInMillis()) / d);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        long diff;
        if ((diff = to - c.getTimeInMillis()) < 0 || diff >= 79200000L) {
            int count = dayOffset;
            while (c.getTimeInMillis() < to) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                count++;
            }
            while (c.getTimeInMillis() > to) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                count--;
            }
            return count;
        } else {
            return dayOffset;
        }
    }

    private long endOfInterval(long time) {
        Cursor2 c = cursor();
        c.ensureRange(time);
        long result = c.upperBound;
        return result;
    }

    private Date nextDate(long time) {
        time = endOfInterval(time);
        // Long.MAX_VALUE marks a value that never changes.
        return time != Long.MAX_VALUE ? new Date(time) : null;
    }

    private double nextTime(long time) {
        time = endOfInterval(time);
        return time != Long.MAX_VALUE ? engine().millisToTime(time) : Double.POSITIVE_INFINITY;
    }

    private long startOfInterval(long time) {
        Cursor2 c = cursor();
        c.ensureRange(time);
        long result = c.lowerBound;
        return result;
    }

    private Date dateOfStart(long time) {
        time = startOfInterval(time);
        // Long.MIN_VALUE marks a value set since the start of time.
        return time != Long.MIN_VALUE ? new Date(time) : null;
    }

    private double timeOfStart(long time) {
        time = startOfInterval(time);
        return time != Long.MIN_VALUE ? engine().millisToTime(time) : Double.NEGATIVE_INFINITY;
    }

    private V valueAt(long time) {
        Cursor2 c = cursor();
        c.ensureRange(time);
        return c.nextValue;
    }

    private V currentValue(long time) {
        Cursor2 c = cursor();
        c.ensureRange(time);
        return c.value;
    }

    // moves the calendar back to the first minute with its current zone offset
    private static void resetToHourStart(Calendar c) {
        final int get = dstOffset(c);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        do {c.add(Calendar.HOUR_OF_DAY, -1);} while (dstOffset(c) == get);
        c.add(Calendar.HOUR_OF_DAY, +1);
        do {c.add(Calendar.MINUTE, -1);} while (dstOffset(c) == get);
        c.add(Calendar.MINUTE, +1);
    }

    private static boolean matchesMinute(Calendar c, long offset) {
        // 1440 is the number of minutes in a day. Example: an offset of day 1 at 02:30, 95400000
        // ms, gives minute 1590 % 1440 = 150, that is 2:30.
        int minuteOfDay = (int) (offset / 60000L % 1440L);
        return c.get(Calendar.HOUR_OF_DAY) == minuteOfDay / 60 &&
                c.get(Calendar.MINUTE) == minuteOfDay % 60;
    }

    // moves the calendar by the days of the offset and sets its time of day; returns the zone offset before setting the time
    private static int setTimeOfDay(Calendar c, long offset) {
        // Days are added with DAY_OF_MONTH so they are calendar days. The returned offset is read
        // at the day's start, before the time fields move the calendar.
        c.add(Calendar.DAY_OF_MONTH, (int) (offset / 86400000L));

        final int get = dstOffset(c);
        // The fields are peeled off the offset. Example: 95400000 gives 0 ms, 0 s, 30 min and 26
        // h, and the lenient calendar turns the 26 h into day +1 at 02:00.
        c.set(Calendar.MILLISECOND, (int) (offset % 1000L));
        offset /= 1000L;
        c.set(Calendar.SECOND, (int) (offset % 60));
        offset /= 60;
        c.set(Calendar.MINUTE, (int) (offset % 60));
        offset /= 60;
        c.set(Calendar.HOUR, (int) (offset % 24));
        return get;
    }

    /**
     * Includes the default value and exception values, so null may appear.
     */
    @MireMexInternalAPI
    public Set<V> getDistinctValues_xjal() {
        Set<V> result = new HashSet<V>();
        for (Object value : this.values) {
            result.add((V) value);
        }
        for (Object value : this.weekValues) {
            result.add((V) value);
        }
        return result;
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        if (owner instanceof Utilities)
            this.owner = (Utilities) owner;
    }

    /**
     * cursorHolder is transient and is rebuilt only when no shared cursor was stored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (normalCursor == null)
            cursorHolder = new CursorHolder();
    }

    /**
     * Caches the interval holding the last queried time: lowerBound inclusive, upperBound
     * exclusive, with its value and the value after it.
     */
    private class Cursor2 implements Serializable {
        private long cycleStart;
        private long lowerBound; // inclusive
        private V value;
        private long upperBound; // exclusive
        private V nextValue;
        private static final long serialVersionUID = -3308115396796191810L;

        public Cursor2() {
            calendar = newCalendar();
            cycleStart = start;
        }

        private final Calendar calendar;


        private void ensureRange(long time) {
            // Queries inside the cached interval need no search.
            if (time >= lowerBound && time < upperBound) {
                return;
            }
            findValue(time, true);
        }


        /**
         * Returns the value at the given time; when {@code advance} is set, also stores the value,
         * the bounds of the interval containing the time and the value that follows it.
         */
        private V findValue(long time, boolean advance) {
            // Lookup order: non-recurring exceptions, then recurring exceptions in the base year,
            // then the regular points. The exception searches record positions (flatPlace,
            // placeInThisYear) that later cut the regular interval's bounds down to the nearest
            // exception.
            int flatPlace = -1;
            if (weekCount > 0) {
                int index = Arrays.binarySearch(starts, 0, weekCount, time);
                if (index >= 0) {
                    if (starts[index] != ends[index]) { // non-empty interval
                        if (advance) loadInterval(index);
                        return (V) weekValues[index];
                    }
                    // A zero-length exception starting exactly here holds no value. flatPlace then
                    // points just past it, at the first non-recurring entry after the time.
                    flatPlace = index + 1;
                } else {
                    index = -index - 1;
                    flatPlace = index;
                    if (index > 0) {
                        index--;
                        // Exception intervals are half-open: the start is included, the end is
                        // not.
                        if (time >= starts[index] && time < ends[index]) {
                            if (advance) loadInterval(index);
                            return (V) weekValues[index];
                        }
                    }
                }
            }

            int placeInThisYear = -1;

            if (starts.length > weekCount) {
                // Recurring entries are stored in the base year, so the query time is moved into
                // that year before the search.
                long weekInThisPeriod = withYear(calendar, time, baseYear);
                int index = Arrays.binarySearch(starts, weekCount, starts.length, weekInThisPeriod);
                // The search covers only [weekCount, starts.length), so a hit is never below
                // weekCount and a miss comes back negative.
                if (index >= weekCount) {
                    if (starts[index] != ends[index]) { // non-empty interval
                        if (advance) loadRange(index, yearOf(calendar, time), flatPlace);
                        return (V) weekValues[index];
                    }
                    placeInThisYear = index + 1;
                } else {
                    index = -index - 1;
                    placeInThisYear = index;
                    if (index > weekCount) {
                        index--;
                        if (weekInThisPeriod >= starts[index] && weekInThisPeriod < ends[index]) {
                            if (advance) loadRange(index, yearOf(calendar, time), flatPlace);
                            return (V) weekValues[index];
                        }
                    }
                }
            }


            if (offsets != null) {
                int index = locateIndex(time);
                if (calendarType) {
                    calendar.setTimeInMillis(time);
                    // This is the zone offset at the query time. It is compared below with the
                    // offset at the next point to detect a transition between them.
                    final int get = dstOffset(calendar);
                    final long currentCycleStart = cycleStart;

                    calendar.setTimeInMillis(cycleStart); // reset calendar back;
                    int lowerIndex = prevIndex(index);
                    // prev is the zone offset at the start of the point's day and next the offset
                    // at the point itself. A difference means a transition falls earlier that day.
                    int prev = setTimeOfDay(calendar, offsets[lowerIndex]);
                    int next = dstOffset(calendar);
                    long lower = calendar.getTimeInMillis();
                    // When the offset drops, wall-clock times repeat, so the point can land after
                    // the query time. Step back through points until one lies at or before it.
                    if (prev > next) {          // zone offset drops during the day
                        while (lower > time) {
                            calendar.setTimeInMillis(cycleStart); // reset calendar back;
                            lowerIndex = prevIndex(lowerIndex);
                            setTimeOfDay(calendar, offsets[lowerIndex]);
                            lower = calendar.getTimeInMillis();
                        }
                    } else if (prev < next) {            // zone offset grows during the day
                        // When the offset grows, a wall time in the skipped hour is moved by the
                        // lenient calendar. Walk forward to the first point that keeps its own
                        // hour and minute.
                        if (!matchesMinute(calendar, offsets[lowerIndex])) {
                            do {
                                calendar.setTimeInMillis(cycleStart); // reset calendar back;
                                lowerIndex = nextIndex(lowerIndex);
                                setTimeOfDay(calendar, offsets[lowerIndex]);
                            } while (!matchesMinute(calendar, offsets[lowerIndex]));

                            long nextHourPoint = calendar.getTimeInMillis();
                            resetToHourStart(calendar);
                            lower = calendar.getTimeInMillis();
                            // The value in force from the transition instant is the one of the
                            // point found, but only if that point sits exactly at the transition.
                            // Otherwise the preceding point's value holds from the transition.
                            if (nextHourPoint != lower)
                                lowerIndex = prevIndex(lowerIndex);
                        }
                    }

                    // prevIndex and nextIndex may have shifted cycleStart by a period. It is put
                    // back so the upper bound below is computed from the located period.
                    cycleStart = currentCycleStart;

                    Object valueObject = values[lowerIndex];
                    if (!advance) return (V) valueObject;

                    this.value = (V) valueObject;
                    lowerBound = lower;
                    calendar.setTimeInMillis(cycleStart); // reset calendar back;
                    setTimeOfDay(calendar, offsets[index]);
                    upperBound = calendar.getTimeInMillis();
                    next = dstOffset(calendar);
                    // The offset drops between the query time and the next point. Step back over
                    // points that already carry the new offset. The upper bound becomes the
                    // earliest of them.
                    if (get > next) {               // zone offset drops before the next point
                        do {
                            calendar.setTimeInMillis(cycleStart); // reset calendar back;
                            index = prevIndex(index);
                            setTimeOfDay(calendar, offsets[index]);
                        } while (dstOffset(calendar) == next);
                        calendar.setTimeInMillis(cycleStart); // reset calendar back;
                        index = nextIndex(index);
                        setTimeOfDay(calendar, offsets[index]);
                        upperBound = calendar.getTimeInMillis();
                    } else if (get < next) {        // zone offset grows before the next point
                        // Same skipped-hour handling as for the lower bound. The upper bound
                        // becomes the transition instant, or the first surviving point when that
                        // point sits exactly there.
                        if (!matchesMinute(calendar, offsets[index])) {
                            do {
                                calendar.setTimeInMillis(cycleStart); // reset calendar back;
                                index = nextIndex(index);
                                setTimeOfDay(calendar, offsets[index]);
                            } while (!matchesMinute(calendar, offsets[index]));

                            long nextHourPoint = calendar.getTimeInMillis();
                            resetToHourStart(calendar);
                            upperBound = calendar.getTimeInMillis();
                            if (nextHourPoint != upperBound)
                                index = prevIndex(index);
                        }
                    }

                    this.nextValue = (V) values[index];
                } else {                                  // cycleStart is already updated by locateIndex
                    long expectedCycleStart = cycleStart;
                    int previousIndex = index - 1;
                    if (previousIndex < 0) {
                        previousIndex = offsets.length - 1;
                        // Example: daily offsets {3600000, 7200000} and a time of 00:30 give index
                        // 0. The previous point is 02:00 of the day before, one period back.
                        expectedCycleStart -= period;
                    }
                    Object valueObject = values[previousIndex];
                    if (!advance) return (V) valueObject;
                    this.value = (V) valueObject;

                    lowerBound = expectedCycleStart + offsets[previousIndex];

                    upperBound = cycleStart + offsets[index];
                    this.nextValue = (V) values[index];
                }

            } else {
                // With no regular points the default value is unbounded, unless the exception
                // clamps below narrow it.
                if (!advance) return (V) values[0];
                this.value = (V) values[0];
                this.nextValue = null;
                lowerBound = Long.MIN_VALUE;
                upperBound = Long.MAX_VALUE;
            }
            clampBounds(flatPlace);

            // Recurring exceptions are projected into the query year to cut the bounds.
            // placeInThisYear is the first recurring entry after the time in base-year terms.
            if (placeInThisYear >= weekCount) {
                int thisYear = yearOf(calendar, time);
                int year = thisYear;
                int index = placeInThisYear - 1;
                // No recurring entry precedes the time this year, so the last one of the previous
                // year is used. An end lying on the next 1 January already carries the following
                // year, so the year then stays.
                if (index < weekCount) { // last range from previous year
                    index = starts.length - 1;
                    if (yearOf(calendar, ends[index]) == baseYear) {
                        year--;
                    }
                }
                long end = withYear(calendar, ends[index], year);
                if (end > lowerBound) lowerBound = end;

                year = thisYear;
                index = placeInThisYear;
                // No recurring entry follows this year, so the first one of the next year bounds
                // the interval.
                if (index == starts.length) { // first range of next year
                    index = weekCount;
                    year++;
                }
                long start = withYear(calendar, starts[index], year);
                if (start < upperBound) {
                    upperBound = start;
                    // A zero-length exception changes nothing at its point, so the value after it
                    // is the current one.
                    if (starts[index] != ends[index]) {
                        nextValue = (V) weekValues[index];
                    } else {
                        nextValue = value;
                    }
                }
            }

            // Bounds that cross each other mean the arrays produced inconsistent data. The message
            // adds a note when the lower bound's year is 2038 or later.
            if (upperBound < lowerBound) {
                calendar.setTimeInMillis(lowerBound);
                throw new IllegalStateException(String.format(UiMessages.INVALID_INTERVAL_BOUNDS,
                        new Date(upperBound), new Date(lowerBound),
                        calendar.get(Calendar.YEAR) >= 2038 ? String.format(UiMessages.YEAR_2038_NOTE) : "",
                        engine().time(), engine().date()));
            }
            return value;
        }

        /**
         * A wrap moves cycleStart by a whole period through the calendar, so the step follows
         * calendar lengths.
         */
        private int nextIndex(int i) {
            if (++i == offsets.length) {
                i = 0;
                calendar.setTimeInMillis(cycleStart);
                calendar.add(calendarField, periodCount);

                cycleStart = calendar.getTimeInMillis();
            }
            return i;
        }

        private int prevIndex(int i) {
            if (--i < 0) {
                i = offsets.length - 1;
                calendar.setTimeInMillis(cycleStart);
                calendar.add(calendarField, -periodCount);
                cycleStart = calendar.getTimeInMillis();
            }
            return i;
        }

        // moves cycleStart to the period containing the time and returns the index of the first offset after it
        private int locateIndex(long time) {
            long offset;
            long timeFromCycleStart = time - cycleStart;
            if (calendarType) {
                // The cycle count from milliseconds is only an estimate, because calendar periods
                // differ in length across DST changes. The loops below correct it. The 1.0 makes
                // the floor work for times before cycleStart.
                int cycles = (int) Math.floor(1.0 * timeFromCycleStart / period);
                calendar.setTimeInMillis(cycleStart);
                calendar.add(calendarField, cycles * periodCount);
                while (calendar.getTimeInMillis() < time)
                    calendar.add(calendarField, periodCount);
                while (calendar.getTimeInMillis() > time)
                    calendar.add(calendarField, -periodCount);
                cycleStart = calendar.getTimeInMillis();

                long daysSinceStart = dayOffsetTo(calendar, time);
                calendar.setTimeInMillis(time); // reset calendar back
                // The offset counts whole calendar days from cycleStart plus the wall-clock time
                // of day, not elapsed milliseconds. Example: day 1 at 02:30 gives 95400000 even
                // after a 23-hour day.
                offset = (((daysSinceStart * 24L + calendar.get(Calendar.HOUR_OF_DAY)) * 60L + calendar.get(Calendar.MINUTE)) * 60L + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
            } else {
                offset = timeFromCycleStart % period;
                // The remainder keeps the sign of the dividend, so it is lifted into [0, period).
                // Example: period 100 and time 30 before cycleStart gives offset 70.
                if (offset < 0) offset += period;
                cycleStart = time - offset;
            }

            int index = Arrays.binarySearch(offsets, offset);
            // On an exact hit that point's value is already current, so the next boundary is the
            // following point.
            if (index >= 0) index++;
            else index = -index - 1;

            if (index == offsets.length) {
                index = 0;
                if (calendarType) {
                    calendar.setTimeInMillis(cycleStart);
                    calendar.add(calendarField, periodCount);
                    cycleStart = calendar.getTimeInMillis();
                } else
                    cycleStart += period;
            }
            return index;
        }

        /**
         * Non-recurring bounds are absolute. The next value is whatever the schedule holds at the
         * end.
         */
        private void loadInterval(int placeInThisYear) {
            lowerBound = starts[placeInThisYear];
            value = (V) weekValues[placeInThisYear];

            upperBound = ends[placeInThisYear];

            nextValue = findValue(upperBound, false);
        }

        /**
         * Projects a base-year entry into the query year. With crossesYear, the first recurring
         * entry is the post-1-January part of the last one, so the interval spans both parts.
         */
        private void loadRange(int index, int thisYear, int flatPlace) {
            if (crossesYear && index == weekCount) {
                lowerBound = withYear(calendar, starts[starts.length - 1], thisYear - 1);
            } else {
                lowerBound = withYear(calendar, starts[index], thisYear);
            }
            value = (V) weekValues[index];

            long end;
            if (crossesYear && index == starts.length - 1) {
                end = withYear(calendar, ends[weekCount], thisYear + 1);
            } else {
                // An end on the next 1 January belongs to the following year.
                if (yearOf(calendar, ends[index]) != baseYear)
                    thisYear++;
                end = withYear(calendar, ends[index], thisYear);
            }
            upperBound = end;
            clampBounds(flatPlace);

            // When clampBounds has cut the end, it has already set nextValue.
            if (upperBound == end) {
                nextValue = findValue(upperBound, false);
            }
        }

        // narrows the bounds to the non-recurring exceptions around the given position
        private void clampBounds(int index) {
            if (index < 0) return;

            if (index > 0) {
                long end = ends[index - 1];
                if (end > lowerBound) lowerBound = end;
            }
            if (index < weekCount) {
                long start = starts[index];
                if (start < upperBound) {
                    upperBound = start;
                    if (starts[index] != ends[index]) {
                        nextValue = (V) weekValues[index];
                    } else {
                        nextValue = value;
                    }
                }
            }
        }
    }

    private static class ExceptionInterval extends Interval {
        private final boolean recurring;

        ExceptionInterval(long refStart, long refEnd, Object value, boolean recurrence) {
            super(refStart, refEnd, value);
            this.recurring = recurrence;
        }
    }

    private class Definition {
        private int firstDayOfWeek = Calendar.MONDAY;
        private long timeUnit = 604800000L;
        private Long originStart = null;
        private V defaultValue;
        private final List<Interval> intervals = new LinkedList<Interval>();
        private boolean glueIntervals = false;
        private final List<ExceptionInterval> exceptions = new LinkedList<ExceptionInterval>();
        private boolean singleThread = true;
        /**
         * Counts time units and starts at 0, so initialize throws unless a positive period is set.
         */
        private int period;

        private void addInterval2(long startOffset, long endOffset, Object value) {
            intervals.add(new Interval(startOffset, endOffset, value));
        }

        /**
         * Calendar days 1..7 (Sunday..Saturday) map to Monday-based offsets: Monday 0, Sunday 6.
         * Example: Wednesday 09:00 gives 2 × 86400000 + 32400000 = 205200000.
         */
        private void addWeeklyInterval(long startOffset, long endOffset, Object value, int[] days) {
            for (int d : days) {
                if (--d == 0)
                    d = 7;
                d--;
                long offset = d * 86400000L;
                intervals.add(new Interval(startOffset + offset, endOffset + offset, value));
            }
        }

        private void addExceptionInterval(long refPointStart, long refPointEnd, Object value, boolean recurrence) {
            exceptions.add(new ExceptionInterval(refPointStart, refPointEnd, value, recurrence));
        }

        /**
         * Returns null when nothing is defined, which makes buildIntervals throw. At least one
         * interval, moment or exception is required.
         */
        private long[] toStartArray() {
            if (intervals.isEmpty() && exceptions.isEmpty())
                return null;
            long[] result = new long[intervals.size() + exceptions.size()];
            int n = 0;
            for (Interval i : intervals) {
                // Exception bounds are already absolute dates and are not converted.
                result[n++] = toEpochOffset(i.start);
            }
            for (Interval i : exceptions) {
                result[n++] = i.start;
            }
            return result;
        }

        private long[] toEndArray() {
            if (intervals.isEmpty() && exceptions.isEmpty())
                return null;
            boolean onlyMoments = true;
            long[] result = new long[intervals.size() + exceptions.size()];
            int n = 0;
            for (Interval i : intervals) {
                result[n++] = toEpochOffset(i.end);
                if (i.start != i.end) onlyMoments = false;
            }
            for (Interval i : exceptions) {
                result[n++] = i.end;
                if (i.start != i.end) onlyMoments = false;
            }
            // A null ends array tells buildIntervals that every entry is a moment.
            return onlyMoments ? null : result;
        }

        private Object[] toValueArray() {
            if (intervals.isEmpty() && exceptions.isEmpty())
                return null;
            Object[] result = new Object[intervals.size() + exceptions.size()];
            int n = 0;
            for (Interval i : intervals) {
                result[n++] = i.value;
            }
            for (Interval i : exceptions) {
                result[n++] = i.value;
            }
            return result;
        }

        private boolean[] toRecurringFlags() {
            if (exceptions.isEmpty()) return null;
            boolean[] result = new boolean[exceptions.size()];
            int i = 0;
            for (ExceptionInterval e : exceptions) {
                result[i++] = e.recurring;
            }
            return result;
        }

        /**
         * Offsets arrive Monday-based. With Sunday as the first day they move one day later, and
         * Sunday's own day wraps to the front. Example: Sunday 10:00, 554400000, becomes 36000000.
         */
        private long toEpochOffset(long offset) {
            if (calendarType && timeUnit == 604800000L) {
                switch (firstDayOfWeek) {
                    case Calendar.SUNDAY:
                        if (offset % 604800000L + 86400000L >= 604800000L)
                            offset -= 604800000L;
                        offset += 86400000L;
                        break;
                    case Calendar.MONDAY:
                        // no need to adjust
                        break;
                    default:
                        error(String.format("Unsupported 'first day of week': %s", firstDayOfWeek));
                        break;
                }
            }
            // Example: 3 with an hour unit becomes 10800000 ms.
            if (!calendarType)
                offset *= timeUnit;
            return offset;
        }

    }

    /**
     * Ordering, and thus every binary search over intervals, uses the start only.
     */
    private static class Interval implements Comparable<Interval> {
        private final long start;    // interval start
        private final long end;    // interval end
        private final Object value; // value at this entry

        private Interval(long start, long end, Object value) {
            this.start = start;
            this.end = end;
            this.value = value;
        }

        public int compareStart(Interval o) {
            return start > o.start ? +1 : start < o.start ? -1 : 0;
        }

        private boolean isEmpty() {
            return start == end;
        }

        @Override
        public int compareTo(Interval o) {
            return compareStart(o);
        }
    }
    private class CursorHolder extends ThreadLocal<Cursor2> {
        protected Cursor2 createCursor() {
            return new Cursor2();
        }

        @Override
        protected Cursor2 initialValue() {
            return createCursor();
        }
    }

    /**
     * Week and day count from 1, and 0 adds nothing, so 0 and 1 give the same offset. Example:
     * week 2, Tuesday (3), 08:30:00 gives 604800000 + 172800000 + 28800000 + 1800000 = 808200000.
     */
    private static long toMillis(int weekOfYear, int dayOfWeek, int hour, int minute, int second) {
        long result = 0;
        if (weekOfYear != 0) result += (weekOfYear - 1) * 604800000L;
        if (dayOfWeek != 0) result += (dayOfWeek - 1) * 86400000L;
        if (hour != 0) result += hour * 3600000L;
        if (minute != 0) result += minute * 60000L;
        if (second != 0) result += second * 1000L;
        return result;
    }



    /**
     * Infinite and NaN times pass through, and any other time needs an owner.
     */
    protected double toModelTime(double time, TimeUnits units){
        if (Double.isInfinite(time) || Double.isNaN(time))
            return time;
        return owner.toModelTime(time, units);
    }

    protected double toTimeUnits(double time, TimeUnits units){
        if (Double.isInfinite(time) || Double.isNaN(time))
            return time;
        return owner.toTimeUnits(time, units);
    }

}
