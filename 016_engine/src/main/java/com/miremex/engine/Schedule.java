package com.miremex.engine;

import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.LocaleResolver;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.OwnerAware;
import com.miremex.engine.internal.presentation.SharedUtils;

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
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A piecewise constant function of time. The schedule is defined by intervals or moments that repeat
 * with a fixed cycle, optionally complemented by exceptions bounded by dates.
 * <p>
 * A calendar-based schedule has a cycle of whole days or weeks and takes time zone offset changes
 * into account. Otherwise the schedule is based on plain model time units and the value is found
 * from the model time modulo the cycle length.
 *
 * @param <V> the value type
 */
public class Schedule<V extends Serializable> implements OwnerAware, Serializable {

    /**
     * The {@link Utilities} instance providing access to the engine.
     */
    @MireMexCustomSerialization
    private transient Utilities owner;

    /**
     * {@code true} for timetable based on calendar time units.
     */
    private boolean calendarType = true;

    /**
     * Time between successive iteration's origins, expressed in milliseconds when type is calendar-based.
     * A pure time unit count otherwise.
     */
    private long cycleLength = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The regular time unit between circular iterations.
     * Expressed in milliseconds when type is calendar-based type.
     * A pure time unit count otherwise.
     */
    private long timeUnits;

    /**
     * Calendar field used to move by cycles in calendar-based timetable, either WEEK_OF_YEAR or DATE.
     */
    private int calendarField;

    /**
     * The number of calendar field units in one cycle.
     */
    private int fieldAmount;

    /**
     * The first day of week used by rotating 7-day timetable; frozen since {@link #initialize()},
     * ignored otherwise, see {@link Calendar#setFirstDayOfWeek(int)}.
     */
    private int firstDayOfWeek;

    /**
     * An array maintaining entry boundaries as millisecond offsets from the cycle origin.
     */
    private long[] valueTimes;

    /**
     * An array of boundary values.
     */
    private Object[] values;

    /**
     * The start times of exception entries.
     */
    private long[] starts;

    /**
     * The end times of exception entries.
     */
    private long[] ends;

    /**
     * Used to track over-the-year exceptions, namely where the end date's year is greater then that of the start.
     */
    private boolean yearWrap;

    /**
     * The values of exception entries.
     */
    private Object[] exceptionValues;

    /**
     * The number of exception entries with fixed dates at the head of <code>starts</code> and <code>ends</code>
     * arrays. The tail of these arrays holds entries that repeat every year, mapped to the base year.
     */
    private int fixedCount;

    /**
     * {@code true} if a single cursor is shared instead of one cursor per thread.
     */
    private boolean cursorShared;

    /**
     * The cursor used in single-thread mode.
     */
    private Cursor sharedCursor;

    /**
     * Per-thread cursors used when the cursor is not shared.
     */
    private transient CursorHolder cursors;

    /**
     * Provides the cycle origin time; throws until the schedule is initialized.
     */
    private TimeOrigin origin = new TimeOrigin() {
        private static final long serialVersionUID = -8644535903545470490L;

        @Override
        public long getOriginTime() {
            // Until setupIntervals replaces this origin, creating a cursor fails here.
            throw createError(Messages.SCHEDULE_NOT_INITIALIZED);
        }
    };

    /**
     * The schedule builder instance, has no value after the schedule is initialized.
     */
    protected transient Builder builder;

    /**
     * Returns {@code true} if a lazy initializer of schedule intervals is set.
     */
    @MireMexInternalCodegenAPI
    public boolean isInitialized() {
        return initializer != null ? true : false;
    }

    /**
     * Deferred initializer of schedule intervals, run by {@link #lazyInit(long[], long[], Object[])}.
     */
    protected transient Function<long[], Function<long[], Consumer<Object[]>>> initializer = null;

    /**
     * The cycle alignment given to {@link #lazyInit(long[], long[], Object[], Long)}.
     */
    private transient Long lazySnapTo;

    private static final long serialVersionUID = 8265392098248102883L;

    /**
     * The base year (a leap year) onto which exceptions repeating every year are mapped.
     */
    private static final int baseYear;

    /**
     * The start of the base year, in milliseconds.
     */
    private static final long baseStart;

    /**
     * The start of the year after the base year, in milliseconds.
     */
    private static final long baseEnd;

    static {
        baseYear = 2008;
        Calendar calendar = Calendar.getInstance(LocaleResolver.defaultLocale);
        // Month 0 is January. The time of day is midnight in the default zone at class load.
        calendar.set(baseYear, 0, 1, 0, 0, 0);
        // Calendar.set keeps the current milliseconds, so they must be cleared for an exact year
        // start.
        calendar.set(Calendar.MILLISECOND, 0);
        baseStart = calendar.getTimeInMillis();
        // Only the year changes, so baseEnd is midnight on Jan 1 of the next year.
        calendar.set(Calendar.YEAR, baseYear + 1);
        baseEnd = calendar.getTimeInMillis();
    }

    /**
     * Creates a new uninitialized Schedule.
     *
     * @see #initialize()
     */
    public Schedule() {
        initCursors();
        builder = new Builder();
    }

    /**
     * Initializes internal cursors cache for work with schedule.
     */
    private void initCursors() {
        cursors = new CursorHolder();
    }

    /**
     * Constructs a new instance of Schedule for code generation; the intervals are supplied later by
     * {@link #lazyInit(long[], long[], Object[])}.
     *
     * @param owner          the owner
     * @param type           {@code true} for calendar-based schedule
     * @param weekFirstDay   the first day of 7-day calendar week
     * @param cycle          the cycle length
     * @param timeUnit       the interval length
     * @param snapTo         the time the cycle origin is aligned to, or null for the model start
     * @param defaultValue   the schedule default value
     * @param starts         the array of intervals' start times
     * @param ends           the array of intervals' end times
     * @param values         the array of value entries
     * @param glue           whether to merge intervals sharing same value
     * @param flags          the flags marking exceptions that repeat every year
     * @param isSingle       shows whether the schedule should always use only single thread for its cursor
     * @param isDistribution not used by this class
     */
    @SuppressWarnings({"unchecked"})
    @MireMexInternalAPI
    public Schedule(Utilities owner, boolean type, int weekFirstDay, long cycle, long timeUnit, Long snapTo,
                    V defaultValue, long[] starts, long[] ends, Object[] values, boolean glue,
                    boolean[] flags, boolean isSingle, boolean isDistribution) {
        initCursors();
        this.owner = owner;
        this.calendarType = type;
        this.cycleLength = cycle;
        // The curried function prepends the arrays given to lazyInit before the ones from this
        // constructor. configureIntervals then clears the initializer, so it can run only once.
        initializer = (st) -> (en) -> (vs) ->
                configureIntervals(weekFirstDay, timeUnit, lazySnapTo != null ? lazySnapTo : snapTo, defaultValue,
                        concatLongs(st, starts), concatLongs(en, ends), concatObjects(vs, values), glue,
                        flags, isSingle);
    }

    /**
     * Merges collection of additional values to the main array with values
     *
     * @param lazyValues array of outside values
     * @param values     current inner values
     * @return concatenated array with values
     */
    private static long[] concatLongs(long[] lazyValues, long[] values) {
        // When one side is null, the other array is returned as it is. Otherwise [1, 2] and [3]
        // give [1, 2, 3].
        if (values == null) {
            return lazyValues;
        } else if (lazyValues == null) {
            return values;
        } else {
            long[] result = new long[lazyValues.length + values.length];
            for (int i = 0; i < lazyValues.length + values.length; i++) {
                if (i < lazyValues.length) {
                    result[i] = lazyValues[i];
                } else {
                    result[i] = values[i - lazyValues.length];
                }
            }
            return result;
        }
    }

    /**
     * Merges collection of additional values to the main array with values
     *
     * @param lazyValues array of outside values
     * @param values     current inner values
     * @return concatenated array with values
     */
    private static Object[] concatObjects(Object[] lazyValues, Object[] values) {
        // Both arrays must be non-null here.
        Object[] result = new Object[lazyValues.length + values.length];
        for (int i = 0; i < lazyValues.length + values.length; i++) {
            if (i < lazyValues.length) {
                result[i] = lazyValues[i];
            } else {
                result[i] = values[i - lazyValues.length];
            }
        }
        return result;
    }

    /**
     * Makes this instance of schedule initialized from outside
     *
     * @param starts     array of started points
     * @param ends       array of points of ends of interval
     * @param values     array of values
     */
    @SuppressWarnings({"unchecked"})
    @MireMexInternalAPI
    public void lazyInit(long[] starts, long[] ends, Object[] values) {
        // This is reached both for schedules built without a deferred initializer and for a second
        // call.
        if (initializer == null) {
            throw createError("Internal error! Please use schedule created with constructor without intervals");
        }
        initializer.apply(starts).apply(ends).accept(values);
    }

    /**
     * Makes this instance of schedule initialized from outside, its cycle aligned to the given time
     * (null keeps the constructor's)
     */
    @MireMexInternalAPI
    public void lazyInit(long[] starts, long[] ends, Object[] values, Long snapTo) {
        lazySnapTo = snapTo;
        lazyInit(starts, ends, values);
    }

    /**
     * The name of this schedule in warnings: the field holding it in its owner.
     */
    @MireMexInternalAPI
    public String getNameForWarning() {
        return com.miremex.engine.internal.EngineUtils.findFieldName(this, owner);
    }

    /**
     * Constructs a new instance of Schedule for code generation.
     *
     * @param owner          the owner
     * @param type           {@code true} for calendar-based schedule
     * @param weekFirstDay   the first day of 7-day calendar week
     * @param cycle          the cycle length
     * @param timeUnit       the interval length
     * @param snapTo         the time the cycle origin is aligned to, or null for the model start
     * @param defaultValue   the schedule default value
     * @param starts         the array of intervals' start times
     * @param ends           the array of intervals' end times
     * @param values         the array of value entries
     * @param glue           whether to merge intervals sharing same value
     * @param flags          the flags marking exceptions that repeat every year
     * @param isSingle       shows whether the schedule should always use only single thread for its cursor
     */
    public Schedule(Utilities owner, boolean type, int weekFirstDay, long cycle, long timeUnit, Long snapTo,
                    V defaultValue, long[] starts, long[] ends, Object[] values, boolean glue,
                    boolean[] flags, boolean isSingle) {
        initCursors();
        this.owner = owner;
        this.calendarType = type;
        this.cycleLength = cycle;
        configureIntervals(weekFirstDay, timeUnit, snapTo, defaultValue, starts, ends, values, glue, flags, isSingle);
    }

    /**
     * Initializes Schedule.
     */
    public void initialize() {
        checkInitialized();
        // The cycle is the period times the unit. A period of 2 with weekly units gives a two-week
        // cycle. A period left at 0 makes the cycle 0, which setupIntervals rejects.
        this.cycleLength = builder.period * builder.timeUnit;
        configureIntervals(builder.firstDay, builder.timeUnit, builder.snap, builder.defaultValue,
                builder.startTimes(), builder.endTimes(),
                builder.values(), builder.glue, builder.flags(), builder.singleThread);
        // A null builder marks the schedule as initialized. From then on the builder setters
        // throw.
        builder = null;
    }

    private void configureIntervals(int weekFirstDay, long timeUnit, Long snapTo, V defaultValue,
                                    long[] starts, long[] ends, Object[] values, boolean glue,
                                    boolean[] flags, boolean isSingle) {
        // The configured first day of week applies only to calendar schedules with weekly units.
        // Everything else uses the locale default.
        if (calendarType && timeUnit == 1000 * 60 * 60 * 24 * 7) {
            firstDayOfWeek = weekFirstDay;
        } else {
            firstDayOfWeek = Calendar.getInstance(LocaleResolver.defaultLocale).getFirstDayOfWeek();
        }
        setupIntervals(calendarType, cycleLength, timeUnit, snapTo, defaultValue,
                starts, ends, values, glue, flags);
        this.cursorShared = isSingle;
        initializer = null;
    }

    /**
     * Assigns a new <code>owner</code> to this Schedule. Errors are reported through
     * {@link Utilities#error(String, Object...)} of the owner.
     *
     * @param owner the owner
     */
    public void setOwner(Utilities owner) {
        checkInitialized();
        this.owner = owner;
    }

    /**
     * Assigns the type of this Schedule which affects the computation of next value time.
     *
     * @param value {@code true} for calendar-based schedule
     */
    public void setCalendarType(boolean value) {
        checkInitialized();
        this.calendarType = value;
    }

    /**
     * Sets the first day of calendar week, which impacts the order of weekly intervals.
     * <p>
     * The first day of week is used only by the calendar-based weekly timetable; otherwise
     * the default first day of week is taken, see {@link Calendar#setFirstDayOfWeek(int)}.
     *
     * @param value one of the <code>Calendar.DAY_OF_WEEK</code> values (from Sunday to Saturday)
     */
    public void setFirstDayOfWeek(int value) {
        checkInitialized();
        builder.firstDay = value;
    }

    /**
     * Sets the time unit of the schedule.
     *
     * @param units milliseconds for calendar type, pure number of time units otherwise
     */
    public void setTimeUnits(long units) {
        checkInitialized();
        this.builder.timeUnit = units;
    }

    /**
     * Sets the number of time units after which the time series starts repeating itself.
     *
     * @param period the number of time units between repetitions
     */
    public void setPeriod(int period) {
        checkInitialized();
        this.builder.period = period;
    }

    /**
     * Specifies the time the cycle origin is aligned to.
     *
     * @param timeSource milliseconds since 1970/01/01 for calendar-based schedule, model time otherwise
     */
    public void setSnapTo(long timeSource) {
        checkInitialized();
        builder.snap = timeSource;
    }

    /**
     * Specifies the date the cycle origin is aligned to.
     *
     * @param year       the year
     * @param month      the month, 1-based
     * @param dayOfMonth the day of month
     * @param hourOfDay  the hour of day
     * @param minute     the minute
     * @param second     the second
     */
    public void setSnapTo(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        checkInitialized();
        // The month is 1-based here and converted to the 0-based calendar month.
        long timeSource = Utilities.toDateInMillis(year, month - 1, dayOfMonth,
                hourOfDay, minute, second);
        builder.snap = timeSource;
    }

    /**
     * Sets the value used in the gaps between intervals.
     *
     * @param defaultValue the default value
     */
    public void setDefaultValue(V defaultValue) {
        checkInitialized();
        builder.defaultValue = defaultValue;
    }

    /**
     * Defines whether the adjacent entries sharing the same value are merged into a single one.
     *
     * @param flag {@code true} to merge
     */
    public void setGlueIntervals(boolean flag) {
        checkInitialized();
        builder.glue = flag;
    }

    /**
     * Sets the mode of access from different threads: either shared or separate cursor.
     *
     * @param flag if {@code true}, share single (simple) cursor, otherwise use distinct cursors
     */
    public void setSingleThreadMode(boolean flag) {
        checkInitialized();
        builder.singleThread = flag;
    }

    /**
     * Adds an interval with the given start and end offsets within the cycle.
     *
     * @param start the start offset
     * @param end   the end offset
     * @param value the value
     */
    public void addInterval(long start, long end, V value) {
        checkInitialized();
        builder.addEntry(start, end, value);
    }

    /**
     * Adds an interval, value is assigned between specified times of the week.
     *
     * @param startWeek      the week of the cycle, 1-based, 0 is the same as 1
     * @param startDayOfWeek 1..7
     * @param startHour      0..23
     * @param startMinute    0..59
     * @param startSecond    0..59
     * @param endWeek        the week of the cycle, 1-based, 0 is the same as 1
     * @param endDayOfWeek   1..7
     * @param endHour        0..23
     * @param endMinute      0..59
     * @param endSecond      0..59
     * @param value          the value
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess", "UnusedDeclaration"})
    public void addInterval(int startWeek, int startDayOfWeek, int startHour, int startMinute, int startSecond,
                            int endWeek, int endDayOfWeek, int endHour, int endMinute, int endSecond,
                            V value) {
        checkInitialized();
        checkMinimum(startWeek, "startWeek", 0);
        checkRange(startDayOfWeek, "startDayOfWeek", 1, 7);
        checkRange(startHour, "startHour", 0, 23);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMinimum(endWeek, "endWeek", 0);
        checkRange(endDayOfWeek, "endDayOfWeek", 1, 7);
        checkRange(endHour, "endHour", 0, 23);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);
        checkNotNull(value, "value");
        long start = toMillis(startWeek, startDayOfWeek, startHour, startMinute, startSecond);
        long end = toMillis(endWeek, endDayOfWeek, endHour, endMinute, endSecond);
        builder.addEntry(start, end, value);
    }

    /**
     * Adds an interval, value is assigned between specified times of the days of the cycle.
     *
     * @param firstDayOfStart the day of the cycle, 1-based, 0 is the same as 1
     * @param startHour       0..23
     * @param startMinute     0..59
     * @param startSecond     0..59
     * @param lastDayOfEnd    the day of the cycle, 1-based, 0 is the same as 1
     * @param endHour         0..23
     * @param endMinute       0..59
     * @param endSecond       0..59
     * @param value           the value
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess", "UnusedDeclaration"})
    public void addInterval(int firstDayOfStart, int startHour, int startMinute, int startSecond,
                            int lastDayOfEnd, int endHour, int endMinute, int endSecond,
                            V value) {
        checkInitialized();
        checkMinimum(firstDayOfStart, "startDay", 0);
        checkRange(startHour, "startHour", 0, 23);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMinimum(lastDayOfEnd, "endDay", 0);
        checkRange(endHour, "endHour", 0, 23);
        checkRange(endMinute, "endMinute", 0, 59);
        checkRange(endSecond, "endSecond", 0, 59);
        checkNotNull(value, "value");
        long start = toMillis(0, firstDayOfStart, startHour, startMinute, startSecond);
        long end = toMillis(0, lastDayOfEnd, endHour, endMinute, endSecond);
        builder.addEntry(start, end, value);
    }

    /**
     * Adds an interval, value is assigned between specified times of the day.
     *
     * @param startHourOfDay           0 or more
     * @param startMinutesOfTheHour    0..59
     * @param startSeconds             0..59
     * @param lastHourOfDayForEnd      0 or more
     * @param lastEndMinutesOfTheHour  0..59
     * @param lastEndSeconds           0..59
     * @param value                    the value
     */
    public void addInterval(int startHourOfDay, int startMinutesOfTheHour, int startSeconds,
                            int lastHourOfDayForEnd, int lastEndMinutesOfTheHour, int lastEndSeconds,
                            V value) {
        checkInitialized();
        checkMinimum(startHourOfDay, "startHour", 0);
        checkRange(startMinutesOfTheHour, "startMinute", 0, 59);
        checkRange(startSeconds, "startSecond", 0, 59);
        checkMinimum(lastHourOfDayForEnd, "endHour", 0);
        checkRange(lastEndMinutesOfTheHour, "endMinute", 0, 59);
        checkRange(lastEndSeconds, "endSecond", 0, 59);
        checkNotNull(value, "value");
        long start = toMillis(0, 0, startHourOfDay, startMinutesOfTheHour, startSeconds);
        long end = toMillis(0, 0, lastHourOfDayForEnd, lastEndMinutesOfTheHour, lastEndSeconds);
        builder.addEntry(start, end, value);
    }

    /**
     * Adds an interval between specified times of the day, repeated on each of the given week days.
     *
     * @param startHour        0 or more
     * @param startMinute      0..59
     * @param startSecond      0..59
     * @param lastHourForEnd   0 or more
     * @param lastMinuteForEnd 0..59
     * @param lastSecondForEnd 0..59
     * @param value            the value
     * @param weekDays         array of <code>Calendar.DAY_OF_WEEK</code> values the entry repeats at
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess", "UnusedDeclaration"})
    public void addInterval(int startHour, int startMinute, int startSecond,
                            int lastHourForEnd, int lastMinuteForEnd, int lastSecondForEnd,
                            V value, int[] weekDays) {
        checkInitialized();
        checkMinimum(startHour, "startHour", 0);
        checkRange(startMinute, "startMinute", 0, 59);
        checkRange(startSecond, "startSecond", 0, 59);
        checkMinimum(lastHourForEnd, "endHour", 0);
        checkRange(lastMinuteForEnd, "endMinute", 0, 59);
        checkRange(lastSecondForEnd, "endSecond", 0, 59);
        checkNotNull(value, "value");
        checkNotNull(weekDays, "weekDays");
        long start = toMillis(0, 0, startHour, startMinute, startSecond);
        long end = toMillis(0, 0, lastHourForEnd, lastMinuteForEnd, lastSecondForEnd);
        builder.addWeeklyEntries(start, end, value, weekDays);
    }

    /**
     * Adds a moment, value is assigned at specified time of the timetable.
     *
     * @param timeSource the offset of the moment
     * @param value      the value
     */
    public void addMoment(long timeSource, V value) {
        checkInitialized();
        builder.addEntry(timeSource, timeSource, value);
    }

    /**
     * Adds a moment, value is assigned at specified time of the week.
     *
     * @param weekOfSchedule        the week of the cycle, 1-based, 0 is the same as 1
     * @param dayOfWeekInTargetWeek 1..7
     * @param hourOfDayInTargetDay  0..23
     * @param minuteOfTheHour       0..59
     * @param secondOfTheMinute     0..59
     * @param value                 the value
     */
    public void addMoment(int weekOfSchedule, int dayOfWeekInTargetWeek,
                          int hourOfDayInTargetDay, int minuteOfTheHour, int secondOfTheMinute,
                          V value) {
        checkInitialized();
        checkMinimum(weekOfSchedule, "week", 0);
        checkRange(dayOfWeekInTargetWeek, "dayOfWeek", 1, 7);
        checkRange(hourOfDayInTargetDay, "hour", 0, 23);
        checkRange(minuteOfTheHour, "minute", 0, 59);
        checkRange(secondOfTheMinute, "second", 0, 59);
        checkNotNull(value, "value");
        long time = toMillis(weekOfSchedule, dayOfWeekInTargetWeek, hourOfDayInTargetDay, minuteOfTheHour,
                secondOfTheMinute);
        builder.addEntry(time, time, value);
    }

    /**
     * Adds a moment, value is assigned at specified time of the given day of the cycle.
     * To define date-specific values, use {@link #addException(int, int, int, int, int, int, int, int, int, int, int, int, Serializable, boolean)}.
     *
     * @param dayOfCycle            the day of the cycle, 1-based, 0 is the same as 1
     * @param hourOfDayInTargetDay  0..23
     * @param minuteOfTheHour       0..59
     * @param secondOfTheMinute     0..59
     * @param value                 the value
     */
    public void addMoment(int dayOfCycle, int hourOfDayInTargetDay, int minuteOfTheHour,
                          int secondOfTheMinute, V value) {
        checkInitialized();
        checkMinimum(dayOfCycle, "day", 0);
        checkRange(hourOfDayInTargetDay, "hour", 0, 23);
        checkRange(minuteOfTheHour, "minute", 0, 59);
        checkRange(secondOfTheMinute, "second", 0, 59);
        checkNotNull(value, "value");
        long time = toMillis(0, dayOfCycle, hourOfDayInTargetDay, minuteOfTheHour,
                secondOfTheMinute);
        builder.addEntry(time, time, value);
    }

    /**
     * Adds a moment, value is assigned at specified time of the day.
     *
     * @param hourOfDay         0 or more
     * @param minuteOfTheHour   0..59
     * @param secondOfTheMinute 0..59
     * @param value             the value
     */
    public void addMoment(int hourOfDay, int minuteOfTheHour, int secondOfTheMinute, V value) {
        checkInitialized();
        checkMinimum(hourOfDay, "hour", 0);
        checkRange(minuteOfTheHour, "minute", 0, 59);
        checkRange(secondOfTheMinute, "second", 0, 59);
        checkNotNull(value, "value");
        long time = toMillis(0, 0, hourOfDay, minuteOfTheHour, secondOfTheMinute);
        builder.addEntry(time, time, value);
    }

    /**
     * Adds a moment at specified time of the day, repeated on each of the given week days.
     * <p> To define date-specific values, use {@link #addException(int, int, int, int, int, int, int, int, int, int, int, int, Serializable, boolean)}.
     *
     * @param hourOfDayInTargetDay 0 or more
     * @param minuteOfTheHour      0..59
     * @param secondOfTheMinute    0..59
     * @param value                the value
     * @param weekDays             array of <code>Calendar.DAY_OF_WEEK</code> values the moment repeats at
     */
    public void addMoment(int hourOfDayInTargetDay, int minuteOfTheHour, int secondOfTheMinute,
                          V value, int[] weekDays) {
        checkInitialized();
        checkMinimum(hourOfDayInTargetDay, "hour", 0);
        checkRange(minuteOfTheHour, "minute", 0, 59);
        checkRange(secondOfTheMinute, "second", 0, 59);
        checkNotNull(value, "value");
        checkNotNull(weekDays, "weekDays");
        long time = toMillis(0, 0, hourOfDayInTargetDay, minuteOfTheHour,
                secondOfTheMinute);
        builder.addWeeklyEntries(time, time, value, weekDays);
    }

    /**
     * Adds an exception interval bounded by dates, value is assigned between specified times.
     *
     * @param startYear             the start year
     * @param startMonth            1-based
     * @param startDayOfMonth       the start day of month
     * @param startHourOfDay        the start hour
     * @param startMinuteOfHour     the start minute
     * @param startSecondOfMinute   the start second
     * @param lastYearOfEnd         the end year
     * @param lastMonthOfEnd        1-based
     * @param lastDayOfEndMonth     the end day of month
     * @param lastHourOfEndDay      the end hour
     * @param lastMinuteOfEndHour   the end minute
     * @param lastSecondOfEndMinute the end second
     * @param value                 the value
     * @param overwrite             {@code true} if the exception repeats every year
     */
    public void addException(int startYear, int startMonth, int startDayOfMonth,
                             int startHourOfDay, int startMinuteOfHour, int startSecondOfMinute,
                             int lastYearOfEnd, int lastMonthOfEnd, int lastDayOfEndMonth,
                             int lastHourOfEndDay, int lastMinuteOfEndHour, int lastSecondOfEndMinute,
                             V value, boolean overwrite) {
        checkInitialized();
        checkMinimum(startYear, "startYear", 0);
        checkRange(startMonth, "startMonth", 1, 12);
        checkRange(startDayOfMonth, "startDay", 0, 31);
        checkRange(startHourOfDay, "startHour", 0, 23);
        checkRange(startMinuteOfHour, "startMinute", 0, 59);
        checkRange(startSecondOfMinute, "startSecond", 0, 59);
        checkMinimum(lastYearOfEnd, "endYear", 0);
        checkRange(lastMonthOfEnd, "endMonth", 1, 12);
        checkRange(lastDayOfEndMonth, "endDay", 0, 31);
        checkRange(lastHourOfEndDay, "endHour", 0, 23);
        checkRange(lastMinuteOfEndHour, "endMinute", 0, 59);
        checkRange(lastSecondOfEndMinute, "endSecond", 0, 59);
        checkNotNull(value, "value");
        // Exception months are 1-based and converted to 0-based.
        long start = Utilities.toDateInMillis(startYear, startMonth - 1, startDayOfMonth, startHourOfDay,
                startMinuteOfHour, startSecondOfMinute);
        long end = Utilities.toDateInMillis(lastYearOfEnd, lastMonthOfEnd - 1, lastDayOfEndMonth, lastHourOfEndDay,
                lastMinuteOfEndHour, lastSecondOfEndMinute);
        builder.addExceptionEntry(start, end, value, overwrite);
    }

    private void checkRange(int value, String prop, int min, int max) {
        if (value < min || value > max) {
            throw formatError(Messages.VALUE_OUT_OF_RANGE, prop, min, max);
        }
    }

    private void checkMinimum(int value, String prop, int min) {
        if (value < min) {
            throw formatError(Messages.VALUE_BELOW_MINIMUM, prop, min);
        }
    }

    private void checkNotNull(Object value, String prop) {
        if (value == null) {
            throw formatError(Messages.VALUE_IS_NULL, prop);
        }
    }

    final void checkNotInitialized() {
        if (builder != null) createError(Messages.SCHEDULE_NOT_INITIALIZED);
    }

    final void checkInitialized() {
        // Builder setters are allowed only while the builder exists, that is, before initialize().
        if (builder == null) {
            throw createError(Messages.SCHEDULE_ALREADY_INITIALIZED);
        }
    }

    //-- Implementation

    RuntimeException formatError(String messagePattern, Object... args) {
        // The error is routed through the owner when there is one. It is returned rather than
        // thrown.
        return owner != null ? owner.error(messagePattern, args) : ErrorLogger.formatError(messagePattern, args);
    }

    RuntimeException createError(String message) {
        return owner != null ? owner.error(message) : ErrorLogger.createError(message);
    }

    private Calendar newCalendar() {
        Calendar calendar = Calendar.getInstance(LocaleResolver.defaultLocale);
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        return calendar;
    }

    private Cursor currentCursor() {

        // In shared mode, all threads use one cursor, created on first use.
        if (cursorShared) {
            if (sharedCursor == null) {
                sharedCursor = new Cursor();
            }
            return sharedCursor;
        } else {
            return cursors.get();
        }
    }

    /**
     * Sets up the cycle parameters and the cycle origin, then loads the intervals.
     */
    private void setupIntervals(boolean calendarType, long cycleLength, long timeUnit, Long snapTo,
                                V defaultValue, long[] starts, long[] ends, Object[] values,
                                boolean glueIntervals, boolean[] overwriteFlags) {
        this.calendarType = calendarType;
        this.cycleLength = cycleLength;
        if (calendarType) {
            // Only week and day units are supported for calendar schedules. This also chooses the
            // calendar field used to step between cycles.
            getCursor(timeUnit);
        }
        this.timeUnits = timeUnit;
        // The cycle must be a positive whole number of units. A 14-day cycle with weekly units
        // gives fieldAmount 2. A 10-day cycle with weekly units is rejected.
        if (cycleLength <= 0 || cycleLength % timeUnit != 0) {
            throw new RuntimeException(SharedUtils.formatSafe(
                    Messages.CYCLE_NOT_MULTIPLE_OF_TIME_UNIT, cycleLength,
                    formatOffset(cycleLength), timeUnit, unitName(timeUnit)));
        }
        fieldAmount = (int) (cycleLength / timeUnit);
        // The origin is computed only when a cursor is created, because the engine's start date is
        // not needed before that. It captures the arguments, so later field changes do not move
        // it.
        this.origin = new TimeOrigin() {
            private static final long serialVersionUID = 106362467052859207L;

            @Override
            public long getOriginTime() {
                Long snap = snapTo;
                if (snap == null) {
                    // Without a snap time, the cycle starts at the model start: its date for
                    // calendar schedules, and model time 0 otherwise.
                    snap = calendarType ? engine().timeToDateInMillis(0.0) : 0L;
                }
                return snapTime(snap, calendarType, cycleLength, timeUnit);
            }
        };
        loadIntervals(defaultValue, starts, ends, values, glueIntervals, overwriteFlags);
    }

    /**
     * Returns the time unit of this schedule.
     *
     * @return milliseconds for calendar-based schedule, pure number of time units otherwise
     */
    public long getTimeUnits() {
        return timeUnits;
    }

    /**
     * Returns the time interval from the current model time to the moment the schedule switches to the next value.
     *
     * @return time interval in model time units
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue() {
        return getTimeOfNextValue() - engine().time();
    }

    /**
     * Returns the time interval from <code>atTime</code> until the next value.
     *
     * @param atTime reference model time
     * @return time interval from <code>atTime</code> until the next value in model time units
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue(double atTime) {
           return getTimeOfNextValue(atTime) - atTime;
    }

    /**
     * Returns the time interval from <code>atDate</code> until the next value.
     *
     * @param atDate reference date
     * @return time interval from <code>atDate</code> until the next value in model time units,
     * or <code>Double.NaN</code> if the date is null
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeoutToNextValue(Date atDate) {
        if (atDate == null) return Double.NaN;
        return getTimeOfNextValue(atDate) - engine().dateToTime(atDate);
    }

    /**
     * Returns model time when schedule switches to the next value.
     *
     * @return model time, or positive infinity if the value never changes
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue() {
        return getTimeOfNextValue(engine().time());
    }

    /**
     * Returns model time when schedule switches to the value following the one at the given time.
     *
     * @param fromTimeInFuture the model time
     * @return model time, positive infinity if the value never changes, or Double.NaN if fromTime is infinite or NaN
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue(double fromTimeInFuture) {
        if (Double.isInfinite(fromTimeInFuture) || Double.isNaN(fromTimeInFuture)) {
            return Double.NaN;
        }
        return nextValueTime(engine().timeToDateInMillis(fromTimeInFuture));
    }

    /**
     * Returns model time when schedule switches to the value following the one at the given date.
     *
     * @param dateInFuture the date
     * @return model time, positive infinity if the value never changes, or Double.NaN if the date is null
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfNextValue(Date dateInFuture) {
        if (dateInFuture == null) return Double.NaN;
        return nextValueTime(dateInFuture.getTime());
    }

    /**
     * Returns the date when schedule switches to the next value.
     *
     * @return date or null if the value never changes
     */
    public Date getDateOfNextValue() {
        return getDateOfNextValue(engine().time());
    }

    /**
     * Returns the date when schedule switches to the value following the one at the given time.
     *
     * @param fromTimeInFuture the model time
     * @return date or null if fromTime is infinite or NaN or the value never changes
     */
    public Date getDateOfNextValue(double fromTimeInFuture) {
        if (Double.isInfinite(fromTimeInFuture) || Double.isNaN(fromTimeInFuture)) return null;
        return nextValueDate(engine().timeToDateInMillis(fromTimeInFuture));
    }

    /**
     * Returns the date when schedule switches to the value following the one at the given date.
     *
     * @param dateInFuture the date
     * @return date or null if the given date is null or the value never changes
     */
    public Date getDateOfNextValue(Date dateInFuture) {
        if (dateInFuture == null) return null;
        return nextValueDate(dateInFuture.getTime());
    }

    /**
     * Returns the next (time-ahead of the current position) Schedule value.
     *
     * @return the next value
     */
    public V getNextValue() {
        return getNextValue(engine().time());
    }

    /**
     * Returns the next (time-ahead of the specified position) Schedule value.
     *
     * @param fromTimeInFuture the position to start the search from
     * @return the next value
     */
    public V getNextValue(double fromTimeInFuture) {
        if (Double.isInfinite(fromTimeInFuture) || Double.isNaN(fromTimeInFuture)) return null;
        return nextValue(engine().timeToDateInMillis(fromTimeInFuture));
    }

    /**
     * Returns the next (time-ahead of the specified position) Schedule value.
     *
     * @param fromTimeInFuture the time to calculate the next value from
     * @param timeUnits        timeUnits of fromTimeInFuture
     * @return the next value
     */
    public V getNextValue(double fromTimeInFuture, TimeUnits timeUnits) {
        // Infinite or NaN times pass through the conversion unchanged and then give null.
        return getNextValue(toModelTime(fromTimeInFuture, timeUnits));
    }

    /**
     * Returns the next (time-ahead of the specified position) Schedule value.
     *
     * @param dateInFuture the position to start the search from
     * @return the next value
     */
    public V getNextValue(Date dateInFuture) {
        if (dateInFuture == null) return null;
        return nextValue(dateInFuture.getTime());
    }

    /**
     * Returns the start time of the current value.
     *
     * @return model time, or negative infinity if the value is not bounded in the past
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue() {
        return getTimeOfValue(engine().time());
    }

    /**
     * Returns the start time of the value at the specified time.
     *
     * @return model time, negative infinity if the value is not bounded in the past, or Double.NaN if fromTime is infinite or NaN
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue(double fromTime) {
        if (Double.isInfinite(fromTime) || Double.isNaN(fromTime)) {
            return Double.NaN;
        }
        return previousValueTime(engine().timeToDateInMillis(fromTime));
    }

    /**
     * Returns the start time of the value at the specified date.
     *
     * @param fromDate any date
     * @return model time, negative infinity if the value is not bounded in the past, or Double.NaN if the date is null
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTimeOfValue(Date fromDate) {
        if (fromDate == null) return Double.NaN;
        return previousValueTime(fromDate.getTime());
    }

    /**
     * Returns the start date of the current value.
     *
     * @return date or null if the value is not bounded in the past
     */
    public Date getDateOfValue() {
        return getDateOfValue(engine().time());
    }

    /**
     * Returns the start date of the value at the specified time.
     *
     * @param fromTime any time
     * @return the start date of the value or null if fromTime is infinite or NaN
     */
    public Date getDateOfValue(double fromTime) {
        if (Double.isInfinite(fromTime) || Double.isNaN(fromTime)) {
            return null;
        }
        return previousValueDate(engine().timeToDateInMillis(fromTime));
    }

    /**
     * Returns the start date of the value at the specified date.
     *
     * @param fromDate any date
     * @return the start date of the value
     */
    public Date getDateOfValue(Date fromDate) {
        if (fromDate == null) return null;
        return previousValueDate(fromDate.getTime());
    }

    /**
     * Returns the value of this Schedule at the current time.
     *
     * @return the current value
     */
    public V getValue() {
        return getValue(engine().time());
    }

    /**
     * Returns the value of this Schedule at the specified time.
     *
     * @param atTime time to set
     * @return the value
     */
    public V getValue(double atTime) {
        if (Double.isInfinite(atTime) || Double.isNaN(atTime)) {
            return null;
        }
        return currentValue(engine().timeToDateInMillis(atTime));
    }

    /**
     * Returns the value of this Schedule at the specified time.
     *
     * @param atTime time to set in the specified units
     * @return the value
     */
    public V getValue(double atTime, TimeUnits timeUnits) {
        return getValue(toModelTime(atTime, timeUnits));
    }

    /**
     * Returns the value of this Schedule at the specified date.
     *
     * @param atDate date to set
     * @return the current value
     */
    public V getValue(Date atDate) {
        if (atDate == null) return null;
        return currentValue(atDate.getTime());
    }

    @Override
    public String toString() {
        // The description reflects the current model time, so it needs an owner with a running
        // engine.
        Date startToString = getDateOfValue();
        Date nxt = getDateOfNextValue();
        String r = SharedUtils.formatSafe(Messages.SCHEDULE_DESCRIPTION, fieldAmount,
                unitName(timeUnits), valueString(getValue()), getTimeOfValue(),
                startToString != null ? Utilities.formatDayOfWeek(Utilities.getDayOfWeek(startToString), false) : "-",
                startToString != null ? Utilities.format(startToString) : "-",
                nxt != null ? valueString(getNextValue()) : "-");
        if (nxt != null) {
            r += SharedUtils.formatSafe(Messages.NEXT_VALUE_DESCRIPTION,
                    getTimeoutToNextValue(), Utilities.formatDayOfWeek(Utilities.getDayOfWeek(nxt), false),
                    Utilities.format(nxt));
        }
        return r;
    }

    static String valueString(Object val) {
        // Booleans, doubles and integers use the engine's formatting. Anything else goes through
        // String.valueOf, so null shows as "null".
        if (val instanceof Boolean) {
            return (((Boolean) val)) ? Messages.TRUE_TEXT : Messages.FALSE_TEXT;
        } else if (val instanceof Double) {
            return Utilities.format(((Double) val).doubleValue());
        } else if (val instanceof Integer) {
            return Utilities.format(((Integer) val).intValue());
        }
        return String.valueOf(val);
    }

    private void getCursor(long timeUnit) {
        if (timeUnit == 7 * 24 * 60 * 60 * 1000L) {
            calendarField = Calendar.WEEK_OF_YEAR;
        } else if (timeUnit == 24 * 60 * 60 * 1000L) {
            calendarField = Calendar.DATE;
        } else {
            throw new RuntimeException(SharedUtils.formatSafe(
                    Messages.UNSUPPORTED_TIME_UNIT, timeUnit, unitName(timeUnit)));
        }
    }

    /**
     * In calendar mode, the origin is set to midnight, and for weekly units also to the configured
     * first day of that week. Otherwise the snap value is rounded toward zero to a multiple of the
     * unit and read as model time. For a unit of 5, 17 becomes 15 and -3 becomes 0.
     */
    private long snapTime(long startFrom, boolean calendarived, long fullRepetitions, long timeUnit) {
        long to;
        if (calendarived) {
            Calendar cursor = newCalendar();
            cursor.setTimeInMillis(startFrom);
            ErrorLogger.clearTimeOfDay(cursor);
            if (timeUnit == 7 * 24 * 60 * 60 * 1000L) {
                cursor.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
            } else if (timeUnit != 24 * 60 * 60 * 1000L) {
                throw new RuntimeException(SharedUtils.formatSafe(
                        Messages.UNSUPPORTED_TIME_UNIT, this.timeUnits, unitName(this.timeUnits)));
            }
            to = cursor.getTimeInMillis();
        } else {
            long snapped = startFrom - startFrom % timeUnit;
            to = engine().timeToDateInMillis(snapped);
        }
        return to;
    }

    /**
     * Loads the value entries followed by the exceptions; the last <code>overwrite.length</code> entries
     * of the arrays are exceptions. Without end times the value entries are moments.
     */
    private void loadIntervals(V defaultValue, long[] starts, long[] ends,
                               Object[] values, boolean glue, boolean[] overwrite) {
        // Layout rule: the first starts.length - exceptionCount entries are regular and the rest
        // are exceptions. ends either covers every entry or only the exceptions. For example, 3
        // intervals and 2 exceptions need starts and values of length 5, overwrite of length 2,
        // and ends of length 5 or 2.
        int exceptionCount = overwrite == null ? 0 : overwrite.length;
        if (starts == null || values == null
                || ends != null && ends.length != starts.length && (exceptionCount == 0 || ends.length != exceptionCount)
                || starts.length != values.length
                || exceptionCount > starts.length) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(
                    Messages.INVALID_ARRAY_LENGTHS,
                    starts != null ? starts.length : "<null>",
                    ends != null ? ends.length : "<null>", values != null ? values.length : "<null>",
                    overwrite != null ? overwrite.length : "<null>"));
        }
        int ivCount = starts.length - exceptionCount;
        // When no end times cover the regular entries, those entries are moments. When there are
        // no regular entries at all, valueTimes stays null and the default value is the only
        // regular value.
        if (ends == null || ends.length <= exceptionCount) {
            if (starts.length == exceptionCount) {
                valueTimes = null;
                this.values = new Object[] { defaultValue };
            } else {
                loadMoments(starts, values, ivCount, glue);
            }
        } else {
            splitIntervals(defaultValue, starts, ends, values, ivCount, glue);
        }
        if (exceptionCount > 0) {
            loadExceptions(starts, ends, values, overwrite);
        } else {
            // Without exceptions, the arrays are empty rather than null, so the exception searches
            // in findValue are simply skipped.
            fixedCount = 0;
            this.starts = this.ends = new long[0];
            exceptionValues = new Object[0];
        }
    }


    private void splitIntervals(V defaultValue, long[] starts, long[] ends, Object[] values,
                                int ivCount, boolean glue) {
        List<Entry> entries = new ArrayList<Entry>(ivCount);

        // Entries with equal values are merged only in glue mode.
        boolean overwrite = !glue;

        // Are there entries that wrapped around to next cycle?
        boolean wrap = false;

        for (int i = 0; i < ivCount; i++) {

            long start = starts[i];
            long end = ends[i];
            if (start < 0 || end < 0) {
                throw new RuntimeException(SharedUtils.formatSafe(
                        Messages.NEGATIVE_INTERVAL_BOUNDS, start, end));
            }

            // Interval bounds are offsets inside one cycle. The start must be below the cycle
            // length, and the end may equal it.
            if (start >= cycleLength || end > cycleLength) {
                throw new RuntimeException(SharedUtils.formatSafe(
                        Messages.INTERVAL_OUTSIDE_CYCLE, start, formatOffset(start),
                        end, formatOffset(end)));
            }

            // An end of 0 after a nonzero start means the end of the cycle.
            if (start != 0 && end == 0) {
                end = cycleLength;
            }

            // An interval touching the cycle bounds clears the wrap flag.
            if (start == 0 || end == cycleLength) {
                wrap = false;
            }

            // Handle explicit interval that passes cycle's origin.
            // Split into two entries.
            if (end < start) {
                Entry e = new Entry(0, end, values[i], null, null);
                insertEntry(entries, e, overwrite);
                end = cycleLength;
                wrap = true;
            }

            Entry e = new Entry(start, end, values[i], null, null);
            insertEntry(entries, e, overwrite);
        }

        // Calculate boundaries, insert gaps whenever there is a
        // discrepancy in the timeline.

        List<Long> valueTimes = new ArrayList<Long>();
        List<Object> values2 = new ArrayList<Object>();

        // Each non-empty entry adds its start, and any gap before the next start adds a boundary
        // with the default value. The last entry is compared with the first start of the next
        // cycle. With a cycle of 10 and entries [2, 5)=A and [7, 10)=B, this gives 2:A, 5:default,
        // 7:B and 10:default.
        for (int i = 0; i < entries.size(); i++) {

            Entry e1 = entries.get(i);
            if (e1.start != e1.end) {
                valueTimes.add(e1.start);
                values2.add(e1.value);
            }

            long d1;
            if (i + 1 < entries.size()) {
                // Next start of entry.
                d1 = entries.get(i + 1).start;
            } else {
                // First start of entry + cycle length.
                d1 = entries.get(0).start + cycleLength;
            }

            // If there is a gap after e1, add a filler value.
            if (e1.end != d1) {
                valueTimes.add(e1.end);
                values2.add(defaultValue);
            }
        }

        // When an interval was split at the origin, its [0, x) half adds a boundary at 0 that the
        // cycle wrap already implies. That boundary is dropped. For example, [8, 2)=A alone gives
        // 0:A, 2:default and 8:A, which becomes 2:default and 8:A. The value before 2 then comes
        // from 8 of the previous cycle.
        if (wrap) {
            // We might have created one more start time than needed by
            // splitting a wrapped-over interval into two halves.
            valueTimes.remove(0);
            values2.remove(0);
        } else if (!valueTimes.isEmpty() &&
                valueTimes.get(valueTimes.size() - 1).longValue() == cycleLength) {
            // Move a boundary at the cycle end to the beginning of the cycle.
            long tail = valueTimes.remove(valueTimes.size() - 1);
            // A boundary at the cycle end is the same as one at 0 in the next cycle, so it moves
            // to the front. In the earlier example, 10:default becomes 0:default, giving
            // 0:default, 2:A, 5:default and 7:B.
            valueTimes.add(0, tail - cycleLength);
            // valueTimes has its length back at this point, so size - 1 is the last index of
            // values2: the value paired with the boundary just moved.
            values2.add(0, values2.remove(valueTimes.size() - 1));
        }

        this.valueTimes = new long[valueTimes.size()];
        for (int i = 0; i < this.valueTimes.length; i++)
            this.valueTimes[i] = valueTimes.get(i);

        this.values = values2.toArray();
    }

    private String formatOffset(long timeOffset) {
        if (calendarType) {
            // The offset is shown as an optional week count, days, and hh:mm. Seconds are dropped.
            // For weekly units, 9 days 5:30 shows as 1 week, 2 days, 05:30.
            long h = timeOffset / (1000 * 60);
            int m = (int) (h % 60);
            h /= 60;
            int o = (int) (h % 24);
            h /= 24;
            int d = (int) (timeUnits == 7 * 24 * 60 * 60 * 1000 ? h % 7 : h);
            StringBuilder b = new StringBuilder();
            if (timeUnits == 7 * 24 * 60 * 60 * 1000) {
                b.append((int) (h / 7)).append(Messages.WEEKS_SUFFIX);
            }
            b.append(d).append(Messages.DAYS_SUFFIX);
            if (o < 10) {
                b.append('0');
            }
            b.append(o).append(':');
            if (m < 10) {
                b.append('0');
            }
            b.append(m);
            return b.toString();
        } else {
            return timeOffset / timeUnits + " " + unitName(timeUnits);
        }
    }

    private static String unitName(long unit) {
        // Only exact millisecond lengths are named. Months and years are matched as 30 and 365
        // days, and any other length gets the generic name.
        if (unit == 60 * 60 * 1000L)
            return Messages.HOURS_UNIT;
        if (unit == 24 * 60 * 60 * 1000L)
            return Messages.DAYS_UNIT;
        if (unit == 60 * 1000L)
            return Messages.MINUTES_UNIT;
        if (unit == 7 * 24 * 60 * 60 * 1000L)
            return Messages.WEEKS_UNIT;
        if (unit == 30 * 24 * 60 * 60 * 1000L)
            return Messages.MONTHS_UNIT;
        if (unit == 365 * 24 * 60 * 60 * 1000L)
            return Messages.YEARS_UNIT;
        if (unit == 1000L)
            return Messages.SECONDS_UNIT;
        if (unit == 1L)
            return Messages.MILLISECONDS_UNIT;
        return Messages.OTHER_UNIT;
    }

    /**
     * Loads moments, reduced to offsets within the cycle.
     */
    private void loadMoments(long[] starts, Object[] values, int pointCount, boolean glue) {

        List<Entry> entries = new ArrayList<Entry>(pointCount);

        // Fill and sort list of entries.
        for (int i = 0; i < pointCount; i++) {
            final long p = starts[i];
            if (p < 0) {
                throw new RuntimeException(SharedUtils.formatSafe(
                        Messages.NEGATIVE_MOMENT, p));
            }

            // Reduce to offset within cycle.
            final long offset = p % cycleLength;
            entries.add(new Entry(offset, 0, values[i], null, null));
        }
        Collections.sort(entries);

        // Eliminate entries for the same time point, and in glue mode
        // entries repeating the previous value.

        Entry earliest = entries.get(entries.size() - 1);
        // Each entry is compared with the last one kept, and the first entry with the last one,
        // because the cycle wraps. Equal offsets keep the first added, since the sort is stable.
        // With glue, offsets 0:B, 5:A and 8:B become 5:A and 8:B, because B from 8 already runs
        // through 0.
        for (Iterator<Entry> iEntries = entries.iterator(); iEntries.hasNext(); ) {

            Entry e1 = iEntries.next();
            if (e1 != earliest && (e1.start == earliest.start ||
                    (glue && Objects.equals(e1.value, earliest.value)))) {
                // Same point in time or glued values, ignore this one
                iEntries.remove();
            } else {
                earliest = e1;
            }
        }

        valueTimes = new long[entries.size()];
        this.values = new Object[valueTimes.length];
        for (int i = 0; i < valueTimes.length; i++) {
            Entry se = entries.get(i);
            valueTimes[i] = se.start;
            this.values[i] = se.value;
        }
    }

    private void loadExceptions(long[] starts, long[] ends, Object[] values, boolean[] overwriteFlags) {

        Calendar cursor = newCalendar();

        int start = starts.length - overwriteFlags.length;
        int exCount = overwriteFlags.length;
        List<Entry> nonyearly = new ArrayList<Entry>(exCount);
        List<Entry> yearly = new ArrayList<Entry>(exCount);
        // These are the calendar years touched by fixed-date exceptions. Only those years need
        // cutting when a yearly exception is added later.
        Set<Integer> involvedYears = new HashSet<Integer>();
        yearWrap = false;
        // Take possible difference between length of starts, ends, values and overwriteFlags arrays into account.
        for (int i = start, j = i, k = 0, l = ends.length > overwriteFlags.length ? i : 0; i < starts.length; i++, j++, k++, l++) {
            final long begin = starts[j];
            final long finish = ends[l];
            // A fixed or yearly exception must not end before it starts. Equal bounds are allowed
            // and make a moment.
            if (begin > finish) {
                throw new RuntimeException(SharedUtils.formatSafe(
                        Messages.EXCEPTION_START_AFTER_END,
                        Utilities.format(new Date(begin)),
                        Utilities.format((new Date(finish)))));
            }
            // Worked example of a yearly exception from Dec 30, 2020 to Jan 2, 2021. The year
            // distance is 2008 - 2020 = -12, so the exception maps to Dec 30, 2008 through Jan 2,
            // 2009. That end lies past baseEnd, so the exception is split in two: [Jan 1, 2008,
            // Jan 2, 2008) and [Dec 30, 2008, Jan 1, 2009). yearWrap is also set.
            if (overwriteFlags[k]) {
                // The interval repeats every year and is mapped to the base year.
                int yearDistance = baseYear - yearOf(cursor, begin);
                long qualifiedStart = withYear(cursor, begin, baseYear);
                long qualifiedEnd = withYear(cursor, finish, yearOf(cursor, finish) + yearDistance);
                int startLag = 0;
                // A yearly exception that touches either base-year bound clears the wrap flag set
                // by an earlier entry.
                if (qualifiedStart == baseStart || qualifiedEnd == baseEnd) {
                    yearWrap = false;
                }
                if (qualifiedEnd > baseEnd) {
                    // Splits.
                    if (qualifiedStart != baseStart) {
                        yearWrap = true;
                        long recurrStart = withYear(cursor, qualifiedStart, baseYear + 1);
                        // Math.min caps the head piece at the next recurrence of the start. An
                        // exception longer than a year therefore never overlaps its own next
                        // occurrence once both are folded into the base year.
                        long realEnd = withYear(cursor, Math.min(qualifiedEnd, recurrStart), baseYear);
                        insertEntry(nonyearly, new Entry(baseStart, realEnd, values[i], null, null), true);
                        // A yearly exception cuts its span out of the fixed-date exceptions
                        // already loaded for every year they involve. Fixed-date exceptions loaded
                        // later are not cut, but findValue checks them first, so they win anyway.
                        // Either way, within an overlap the later entry of the two takes effect.
                        for (int y : involvedYears) {
                            cutEntry(yearly, new Entry(
                                    withYear(cursor, baseStart, y), withYear(cursor, realEnd, y), null, null,
                                    null));
                        }
                    }
                    qualifiedEnd = baseEnd;
                    startLag = 1;
                } else if (qualifiedEnd == baseEnd) {
                    startLag = 1;
                }
                insertEntry(nonyearly, new Entry(qualifiedStart, qualifiedEnd, values[i], null, null), true);
                for (int y : involvedYears) {
                    cutEntry(yearly, new Entry(
                            withYear(cursor, qualifiedStart, y), withYear(cursor, qualifiedEnd, y + startLag),
                            null, null, null));
                }
            } else {
                // Fixed dates; remember the years they involve.
                int si = yearOf(cursor, begin), e = yearOf(cursor, finish);
                for (; si <= e; si++)
                    involvedYears.add(si);
                insertEntry(yearly, new Entry(begin, finish, values[i], null, null), true);
            }
        }

        // The final layout puts fixed-date exceptions at indices [0, fixedCount) and yearly ones,
        // in base-year time, at [fixedCount, length). Each part is sorted by start and disjoint.
        // findValue relies on this split.
        fixedCount = yearly.size();
        this.starts = new long[fixedCount + nonyearly.size()];
        this.ends = new long[this.starts.length];
        exceptionValues = new Object[this.starts.length];

        int s = 0;
        for (Entry e : yearly) {
            this.starts[s] = e.start;
            this.ends[s] = e.end;
            exceptionValues[s] = e.value;
            s++;
        }
        for (Entry e : nonyearly) {
            this.starts[s] = e.start;
            this.ends[s] = e.end;
            exceptionValues[s] = e.value;
            s++;
        }
    }

    private static long withYear(Calendar cursor, long time, int shiftYear) {
        // The month, day and time of day are kept in the calendar's zone. The shared calendar
        // passed in is modified. With the default lenient calendar, Feb 29 moved into a non-leap
        // year becomes Mar 1, which is why the base year is a leap year.
        cursor.setTimeInMillis(time);
        cursor.set(Calendar.YEAR, shiftYear);
        return cursor.getTimeInMillis();
    }

    private static int yearOf(Calendar cursor, long time) {
        cursor.setTimeInMillis(time);
        return cursor.get(Calendar.YEAR);
    }

    /**
     * Inserts an entry into the list of disjoint entries sorted by start time, splitting,
     * overwriting or merging the parts it overlaps.
     */
    private void insertEntry(List<Entry> entries, Entry entry, boolean overwrite) {

        // The list must stay sorted by start and disjoint. The search compares starts only, so a
        // hit means an entry with the same start exists. With overwrite, the new entry replaces
        // whatever it covers. Without it, an equal value next to or overlapping the entry is
        // merged.
        int pos = Collections.binarySearch(entries, entry);
        if (pos >= 0) {
            if (entry.isEmpty()) {
                return;
            }
            // An entry with the same start time exists.

            while (pos < entries.size()) {
                Entry other = entries.get(pos);
                if (entry.end <= other.start) {
                    // The entry ends before the next one begins.
                    entries.add(pos, entry);
                    return;
                }
                if (entry.end < other.end) {
                    // The bound is inside the existing entry.
                    // Either overwrite it or split to handle the tail.
                    if (overwrite || !Objects.equals(entry.value, other.value)) {
                        Entry tail = new Entry(entry.end, other.end, other.value, null, null);
                        entries.set(pos, tail);
                        entries.add(pos, entry);
                    } else {
                        // The adjacent values are identical
                        entries.set(pos, new Entry(entry.start, other.end, entry.value, null, null));
                    }
                    return;
                } else {
                    // The upper bound reached the upper bound of
                    // existing entry, or went even further.

                    entries.remove(pos);
                    continue;
                }
            }
            entries.add(entry);
            return;
        } else {
            // Worked example: inserting [3, 5)=B with overwrite into [0, 10)=A. The lower entry is
            // cut to [0, 3)A, the tail [5, 10)A is kept, and B is inserted between them.
            pos = -pos - 1;
        }

        if (pos > 0) {
            Entry lower = entries.get(pos - 1);
            if (lower.end > entry.start) {
                // The lower bound overlaps the higher end of entry on
                // the left of insertion point.
                if (!overwrite && Objects.equals(entry.value, lower.value)) {
                    if (!entry.isEmpty()) {
                        // Remove lower entry and insert a wider entry
                        // instead.
                        entries.remove(pos - 1);
                        --pos;
                        entry = new Entry(lower.start, Math.max(lower.end, entry.end), entry.value, null, null);
                    }
                } else {
                    mergeLeft(entries, entry, pos, lower);
                }
            } // intersection
        }

        do {
            if (pos >= entries.size()) {
                // Nothing to the right at all
                entries.add(entry);
                return;
            }

            Entry higher = entries.get(pos);

            // An empty entry is kept only if it does not sit exactly on the next start. This
            // leaves at most one empty entry per point in time.
            if (entry.end <= higher.start) {
                // There is nothing to the right. The entry is separate.
                // However, an empty entry may just start at the end of
                // previous entry, therefore add it only if it has some
                // meaningful effect. Then, there will be at most one
                // empty entry for a single point in time.
                if (entry.end < higher.start || !entry.isEmpty()) {
                    entries.add(pos, entry);
                }
                break;
            }

            if (entry.end < higher.end) {

                // The entry was entirely inside the entry found at "pos"
                // or shares a portion with the latter

                if (overwrite || !Objects.equals(entry.value, higher.value)) {
                    // The lower part is overwritten.
                    Entry tail = new Entry(entry.end, higher.end, higher.value, null, null);
                    entries.set(pos, tail);
                    entries.add(pos, entry);
                } else {
                    // The adjacent values are identical
                    Entry wiseEntry = new Entry(entry.start, higher.end, entry.value, null, null);
                    entries.set(pos, wiseEntry);
                }

                break;
            }

            // Entry cannot be included entirely, so we may
            // cover the remainder of this one.
            entries.remove(pos);

            // Fine to exceed list's size, that is handled in the
            // beginning of this loop.
        } while (true);
    }

    /**
     * Cuts the lower entry, which overlaps the given entry on its left side, at the start of the entry,
     * keeping the tail of the lower entry after the end of the given entry.
     */
    private static void mergeLeft(List<Entry> entries, Entry entry, int pos, Entry lower) {
        // The lower entry keeps only its part before the new entry. If it reaches past the new
        // entry's end, its tail becomes a separate entry after the insertion point.
        Entry wiseEntry = new Entry(lower.start, entry.start, lower.value, null, null);
        entries.set(pos - 1, wiseEntry);
        if (entry.end < lower.end) {
            // Interval entirely inside another interval, also
            // remember the remainder of the higher tail after
            // insertion.
            Entry tail = new Entry(entry.end, lower.end, lower.value, null, null);
            entries.add(pos, tail);
        }
    }

    /**
     * Remove the given interval from existing entries. On the leftmost side of the entry there can be at most one
     * existing entry overlapping it, because all the entries are disjointed, and only one overlapping can start
     * earlier than this entry.
     *
     * @param entries list of entries to be cut
     * @param entry   shape of interval to be removed
     */
    private void cutEntry(List<Entry> entries, Entry entry) {
        // Worked example: cutting [3, 5) out of [0, 10)=A leaves [0, 3)A and [5, 10)A. Entries
        // wholly inside the cut are removed, and one that crosses the cut's end is trimmed to
        // start there.
        int pos = Collections.binarySearch(entries, entry);
        if (pos < 0)
            pos = -pos - 1;
        if (pos > 0) {
            Entry lower = entries.get(pos - 1);
            if (lower.end > entry.start) {
                mergeLeft(entries, entry, pos, lower);
            }
        }
        if (entry.isEmpty())
            // An empty entry cuts nothing to the right
            return;
        while (pos < entries.size()) {
            // Exclude any entry until open interval end
            Entry next = entries.get(pos);
            if (next.end <= entry.end) {
                // Crop entry completely
                entries.remove(pos);
            } else {
                if (next.start < entry.end) {
                    // Crop it partially
                    Entry wiseEntry = new Entry(entry.end, next.end, next.value, null, null);
                    entries.set(pos, wiseEntry);
                }
                // Finish search
                break;
            }
        }
    }

    // Calculation

    private Engine engine() {
        return owner.getEngine();
    }

    private static int zoneOffsetMillis(Calendar cursor) {
        return cursor.get(Calendar.ZONE_OFFSET) +
                cursor.get(Calendar.DST_OFFSET);
    }

    /**
     * Moves the cursor by whole days towards the given time and returns the number of days moved.
     */
    private static int dayDifference(Calendar cursor, long millisFrom) {
        // The first guess counts 24-hour days. The correction then handles days of 23 or 25 hours
        // around offset changes. It runs only when the remainder is negative or at least 22 hours,
        // because only then can the guess be a day off. The cursor ends at the last whole-day step
        // not after millisFrom and is modified in place.
        int dayDifference = (int) Math.floor((millisFrom -
                cursor.getTimeInMillis()) / 86400000.0);
        cursor.add(Calendar.DATE, dayDifference);
        long diff = millisFrom - cursor.getTimeInMillis();

        if (diff < 0 || diff >= 22 * 60 * 60 * 1000L) {
            // Forward correction.
            do {

                while (cursor.getTimeInMillis() < millisFrom) {
                    cursor.add(Calendar.DATE, 1);
                    ++dayDifference;
                }

                // Backward correction.
                while (cursor.getTimeInMillis() > millisFrom) {
                    cursor.add(Calendar.DATE, -1);
                    --dayDifference;
                }
                break;
            } while (true);
        }

        return dayDifference;
    }

    private long intervalEnd(long fromTime) {
        Cursor cursor = currentCursor();
        cursor.seek(fromTime);
        return cursor.validTo;
    }

    private Date nextValueDate(long fromTime) {
        final long cursor = intervalEnd(fromTime);
        // Long.MAX_VALUE marks a value that never changes, so there is no next date.
        return cursor != Long.MAX_VALUE ? new Date(cursor) : null;
    }

    private double nextValueTime(long fromTime) {
        final long cursor = intervalEnd(fromTime);
        return cursor != Long.MAX_VALUE ? engine().millisToModelTime(cursor) : Double.POSITIVE_INFINITY;
    }

    private V nextValue(long timeSource) {
        Cursor cursor = currentCursor();
        cursor.seek(timeSource);
        return cursor.nextValue;
    }

    private long validFromTime(long timeSource) {
        Cursor cursor = currentCursor();
        cursor.seek(timeSource);
        return cursor.validFrom;
    }

    private Date previousValueDate(long timeSource) {
        final long cursor = validFromTime(timeSource);
        return cursor != Long.MIN_VALUE ? new Date(cursor) : null;
    }

    private double previousValueTime(long fromTime) {
        final long cursor = validFromTime(fromTime);
        // Long.MIN_VALUE marks a value with no start in the past.
        return cursor != Long.MIN_VALUE ? engine().millisToModelTime(cursor) : Double.NEGATIVE_INFINITY;
    }

    private V currentValue(long timeSource) {
        Cursor c = currentCursor();
        c.seek(timeSource);
        return c.value;
    }

    /**
     * Moves the calendar back to the first minute with its current zone offset.
     */
    private static void rewindToOffsetStart(Calendar cal) {
        // Seconds and milliseconds are cleared so the result is a whole minute. The calendar then
        // steps back by hours and afterwards by minutes until the offset differs, and moves
        // forward one step each time. This leaves it at the first minute of the current offset.
        // The loops end only if an offset change lies earlier, which is the case where this is
        // called.
        final int offset0 = zoneOffsetMillis(cal);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        do {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        } while (zoneOffsetMillis(cal) == offset0);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        do {
            cal.add(Calendar.MINUTE, -1);
        } while (zoneOffsetMillis(cal) == offset0);
        cal.add(Calendar.MINUTE, 1);
    }

    private static boolean matchesTime(Calendar cal, long dayTime) {
        // Only hour and minute of the offset's time of day are compared. For an offset of 1 day
        // 2:30 that is 02:30. A mismatch after setTimeOfDay means the wall-clock time was skipped
        // that day.
        final long min = dayTime / (60 * 1000);
        final int dayMinute = (int) (min % 60);
        final int dayHour = (int) ((min / 60) % 24);
        return cal.get(Calendar.HOUR_OF_DAY) == dayHour && cal.get(Calendar.MINUTE) == dayMinute;
    }

    /**
     * Moves the calendar by the whole days of the offset and sets the rest as the time of day.
     *
     * @param cal     the calendar
     * @param dayTime the offset in milliseconds
     * @return the zone offset after the day shift, before the time of day is set
     */
    private static int setTimeOfDay(Calendar cal, long dayTime) {

        int daysShift = (int) (dayTime / (24 * 60 * 60 * 1000));
        // Whole days are added as calendar days, so the local time of day is kept across offset
        // changes. The offset is read before the time is set, so callers can tell whether the
        // boundary falls after an offset change on that day. For example, 1 day 2:30 adds one day
        // and then sets 02:30:00.000.
        cal.add(Calendar.DATE, daysShift);
        int preOffset = zoneOffsetMillis(cal);

        cal.set(Calendar.MILLISECOND, (int) (dayTime % 1000));
        dayTime /= 1000;
        cal.set(Calendar.SECOND, (int) (dayTime % 60));
        dayTime /= 60;
        cal.set(Calendar.MINUTE, (int) (dayTime % 60));
        dayTime /= 60;
        cal.set(Calendar.HOUR, (int) (dayTime % 24));
        return preOffset;
    }

    /**
     * Returns the set of all values used by the schedule, including
     * the values of exceptions.
     *
     * @return set of all values used by the schedule.
     */
    @MireMexInternalAPI
    public Set<V> getDistinctValues_xjal() {
        Set<V> result = new HashSet<V>();
        // values can hold the default value. Equal values, including null, are counted once.
        for (Object v : values) {
            result.add((V) v);
        }
        for (Object value : exceptionValues) {
            result.add((V) value);
        }
        return result;
    }

    @SuppressWarnings({"RawUseOfParameterizedType"})
    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object host) {
        if (host instanceof Utilities) {
            this.owner = (Utilities) host;
        }
    }

    private void readObject(ObjectInputStream str) throws IOException, ClassNotFoundException {
        str.defaultReadObject();
        // Per-thread cursors are transient, so they are rebuilt. The builder and initializer are
        // transient too, so a deserialized schedule counts as initialized.
        initCursors();
    }

    /**
     * Converts a time given by 1-based week and day and by hour, minute and second to milliseconds;
     * a week or day of 0 is the same as 1.
     */
    private static long toMillis(int week, int day, int hour, int minute, int second) {
        long millis = 0L;
        if (week != 0) {
            // Week and day are 1-based, and 0 counts as 1. For example, week 2, day 3, hour 4
            // gives 604800000 + 2 * 86400000 + 4 * 3600000 = 792000000.
            millis += (week - 1) * 604800000L;
        }
        if (day != 0) {
            millis += (day - 1) * 86400000L;
        }
        if (hour != 0) {
            millis += hour * 3600000L;
        }
        if (minute != 0) {
            millis += minute * 60000L;
        }
        if (second != 0) {
            millis += second * 1000L;
        }
        return millis;
    }

    //-------------------------------------------------------------------------------------------
    // Timetable implementation
    //-------------------------------------------------------------------------------------------

    private class CursorHolder extends ThreadLocal<Schedule<V>.Cursor> {
        protected Schedule<V>.Cursor createCursor() {
            return new Cursor();
        }

        @Override
        protected Cursor initialValue() {
            return createCursor();
        }
    }

    private class Cursor implements Serializable {

        private static final long serialVersionUID = -3308115396796191810L;

        /**
         * Every cursor starts at the cycle origin and has its own calendar. Creating one before
         * setup throws through the default origin.
         */
        private long blockStart = origin.getOriginTime();
        private final Calendar calendar = newCalendar();

        /**
         * Lower bound of currently loaded validity period; Long.MIN_VALUE if not bounded in the past.
         */
        private long validFrom;
        /**
         * The value in the currently loaded validity period.
         */
        private V value;
        /**
         * Upper bound of currently loaded validity period; Long.MAX_VALUE if not bounded in the future.
         */
        private long validTo;
        /**
         * The value after the validity period; null if the value never changes.
         */
        private V nextValue;

        public Cursor() {
        }

        /**
         * Loads the validity period containing the given time unless it is already loaded.
         *
         * @param fromTime the time in milliseconds
         */
        private void seek(long fromTime) {
            // Fast path: a time inside the loaded half-open period [validFrom, validTo) reuses the
            // cached answer. A new cursor has both bounds at 0, so its first seek always loads.
            if (fromTime >= validFrom && fromTime < validTo) {
                return;
            }
            findValue(fromTime, true);
        }

        /**
         * Finds the value at the given time point; if <code>loadInfo</code> is set, also loads
         * the validity period and the next value.
         *
         * @param fromTime is of millisecond scale and not translated.
         */
        private V findValue(long fromTime, boolean loadInfo) {

            // Index of the first fixed-date exception after the time, used to narrow the validity period.
            int leftIndex1 = -1;

            // Check fixed-date exception intervals first.
            if (fixedCount > 0) {
                // Fixed-date exceptions take priority over yearly exceptions and regular entries.
                // The search covers only the head [0, fixedCount) of starts.
                int ivIndex1 = Arrays.binarySearch(
                        starts, 0, fixedCount, fromTime);
                if (ivIndex1 >= 0) {
                    // Entry matching start.
                    if (starts[ivIndex1] != ends[ivIndex1]) {
                        // Non-empty interval that matches.
                        if (loadInfo) {
                            loadFixedEntry(ivIndex1);
                        }
                        return (V) exceptionValues[ivIndex1];
                    } else {
                        // Empty interval, need to check further.
                        leftIndex1 = ivIndex1 + 1;
                    }
                } else {
                    ivIndex1 = -ivIndex1 - 1;
                    leftIndex1 = ivIndex1;
                    if (ivIndex1 > 0) {
                        --ivIndex1;
                        // Exception intervals are half-open: the start is included and the end is
                        // not.
                        if (fromTime >= starts[ivIndex1] && fromTime < ends[ivIndex1]) {
                            if (loadInfo) {
                                loadFixedEntry(ivIndex1);
                            }
                            return (V) exceptionValues[ivIndex1];
                        }
                    }
                }
            }

            // Index of the first yearly exception after the time, used to narrow the validity period.
            int yearlyIndex = -1;

            // Then check yearly exception intervals, with the time moved into the base year.
            long formInBase = Long.MIN_VALUE;
            // Yearly exceptions are stored mapped onto the base year, so the time is moved into
            // that year before the search. A lookup in late December and one in early January of
            // any year both land in the same base-year range.
            if (starts.length > fixedCount) {
                formInBase = withYear(calendar, fromTime, baseYear);
                int ivIndex2 = Arrays.binarySearch(starts, fixedCount, starts.length, formInBase);
                // The search runs on the sub-range [fixedCount, length). A hit returns an index in
                // that range, and a miss returns a negative value, so this test means found.
                if (ivIndex2 >= fixedCount) {
                    if (starts[ivIndex2] != ends[ivIndex2]) {
                        if (loadInfo) {
                            loadExceptionEntry(ivIndex2, yearOf(calendar, fromTime), leftIndex1);
                        }
                        return (V) exceptionValues[ivIndex2];
                    } else {
                        // Empty interval (moment)
                        yearlyIndex = ivIndex2 + 1;
                    }
                } else {
                    ivIndex2 = -ivIndex2 - 1;
                    yearlyIndex = ivIndex2;
                    // The entry before the insertion point may still cover the time. It exists
                    // only if the insertion point lies past the first yearly entry.
                    if (ivIndex2 > fixedCount) {
                        // Otherwise the next interval may still happen to cover "starting point"
                        --ivIndex2;
                        if (formInBase >= starts[ivIndex2] && formInBase < ends[ivIndex2]) {
                            if (loadInfo) {
                                loadExceptionEntry(ivIndex2, yearOf(calendar, fromTime), leftIndex1);
                            }
                            return (V) exceptionValues[ivIndex2];
                        }
                    }
                }
            }

            if (valueTimes != null) {

                // locateBlock moves blockStart to the cycle holding the time. It returns the index
                // of the first boundary after the time, so the current value is at the previous
                // index.
                int index = locateBlock(fromTime);

                if (calendarType) {

                    // Find the start of the current interval, taking zone offset changes into account.

                    this.calendar.setTimeInMillis(fromTime);
                    int offset = zoneOffsetMillis(this.calendar);
                    // retreat and advance move blockStart when they cross a cycle bound. The block
                    // start is saved here so the end search below starts from the same block.
                    long ivStart = blockStart; // Save the point of current block start
                    this.calendar.setTimeInMillis(blockStart);

                    int blockIndex;

                    blockIndex = retreat(index);
                    int prevOffset = setTimeOfDay(this.calendar, valueTimes[blockIndex]);
                    int nextOffset = zoneOffsetMillis(this.calendar);

                    long ivEnd = this.calendar.getTimeInMillis();
                    // The offset dropped between the block start and the boundary, for example at
                    // the end of daylight saving time. The wall-clock boundary can then land after
                    // the time itself, so earlier boundaries are taken until one lies at or before
                    // it.
                    if (prevOffset > nextOffset) {
                        // Zone offset decreased: step back while the start is after the time.
                        while (ivEnd > fromTime) {
                            this.calendar.setTimeInMillis(blockStart);
                            blockIndex = retreat(blockIndex);
                            setTimeOfDay(this.calendar, valueTimes[blockIndex]);
                            ivEnd = this.calendar.getTimeInMillis();
                        }

                    } else if (prevOffset < nextOffset) {
                        // Zone offset increased.

                        if (!matchesTime(this.calendar, valueTimes[blockIndex])) {
                            // The schedule point does not exist on this day;
                            // look for the next point that does.

                            do {
                                this.calendar.setTimeInMillis(blockStart);
                                blockIndex = advance(blockIndex);
                                setTimeOfDay(this.calendar, valueTimes[blockIndex]);
                            } while (!matchesTime(this.calendar, valueTimes[blockIndex]));

                            long next = this.calendar.getTimeInMillis();

                            // Move to the moment the new zone offset began.

                            rewindToOffsetStart(this.calendar);
                            long withZoneOffset = this.calendar.getTimeInMillis();

                            if (next != withZoneOffset) {
                                // The interval starts with the previous point.
                                blockIndex = retreat(blockIndex);
                            }

                            ivEnd = withZoneOffset;
                        }
                    }

                    blockStart = ivStart;

                    Serializable value = (Serializable) values[blockIndex];

                    if (!loadInfo)
                        return (V) value;

                    this.value = (V) value;
                    validFrom = ivEnd;

                    // Find the end of the current interval.

                    this.calendar.setTimeInMillis(blockStart);
                    setTimeOfDay(this.calendar, valueTimes[index]);

                    ivEnd = this.calendar.getTimeInMillis(); // Initial end, adjusted below.

                    int initialOffset = zoneOffsetMillis(this.calendar);

                    // Same offset handling for the end of the interval, read from the offset at
                    // the queried time. When the offset dropped, the end moves back to the first
                    // boundary that still has the later offset.
                    if (offset > initialOffset) {
                        // Zone offset decreased: step back to the first point with the later offset.

                        do {
                            this.calendar.setTimeInMillis(blockStart);
                            index = retreat(index);
                            setTimeOfDay(this.calendar, valueTimes[index]);
                        } while (zoneOffsetMillis(this.calendar) == initialOffset);

                        this.calendar.setTimeInMillis(blockStart);
                        index = advance(index);
                        setTimeOfDay(this.calendar, valueTimes[index]);

                        ivEnd = this.calendar.getTimeInMillis();
                    } else if (offset < initialOffset) {
                        // Zone offset increased.

                        if (!matchesTime(this.calendar, valueTimes[index])) {
                            // The schedule point does not exist on this day;
                            // look for the next point that does.

                            do {
                                this.calendar.setTimeInMillis(blockStart);
                                index = advance(index);
                                setTimeOfDay(this.calendar, valueTimes[index]);
                            } while (!matchesTime(this.calendar, valueTimes[index]));

                            ivEnd = this.calendar.getTimeInMillis();

                            // Move to the moment the new zone offset began.

                            rewindToOffsetStart(this.calendar);
                            long withZoneOffset = this.calendar.getTimeInMillis();

                            if (ivEnd != withZoneOffset) {
                                // The interval ends with the previous point.
                                index = retreat(index);
                            }

                            ivEnd = withZoneOffset;
                        }
                    }

                    validTo = ivEnd;

                    this.nextValue = (V) values[index];
                } else {
                    // Non-calendar-based cycle.
                    int ivIndex2 = index - 1;
                    long ivStart = blockStart;
                    if (ivIndex2 < 0) {
                        ivIndex2 = valueTimes.length - 1;
                        ivStart -= cycleLength;
                    }

                    Serializable val = (Serializable) values[ivIndex2];

                    if (!loadInfo) {
                        return (V) val;
                    }

                    this.value = (V) val;
                    validFrom = ivStart + valueTimes[ivIndex2];
                    validTo = blockStart + valueTimes[index];
                    this.nextValue = (V) values[index];
                }
            } else {
                // Without boundaries, only the default value exists. It is valid over all time and
                // has no next value. Exceptions may still narrow this period below.
                if (!loadInfo) {
                    return (V) values[0];
                }
                // Never changes
                value = (V) values[0];
                nextValue = null;
                // A default value that does not bound is valid everywhere
                // in the past and future.
                validFrom = Long.MIN_VALUE;
                validTo = Long.MAX_VALUE;
            }

            // The fixed-date exceptions around the time bound the regular period. The previous
            // one's end limits validFrom and the next one's start limits validTo.
            extendBounds(leftIndex1);

            // Narrow the validity period by the neighbouring yearly exceptions.
            if (yearlyIndex >= fixedCount) {
                int year = yearOf(calendar, fromTime);
                int yearEnd = year;
                int previousIntervalIndex = yearlyIndex - 1;
                if (previousIntervalIndex < fixedCount) {
                    previousIntervalIndex = starts.length - 1;
                    if (yearOf(calendar, ends[previousIntervalIndex]) == baseYear) {
                        // The last interval ends within the base year, so it belongs to the previous year.
                        yearEnd--;
                    }
                }
                long prevValidEnd = withYear(calendar, ends[previousIntervalIndex], yearEnd);
                if (prevValidEnd > validFrom) {
                    validFrom = prevValidEnd;
                }
                yearEnd = year;
                int nextIntervalIndex = yearlyIndex;
                if (yearlyIndex == starts.length) {
                    nextIntervalIndex = fixedCount;
                    ++yearEnd;
                }
                long nextValidStart = withYear(calendar, starts[nextIntervalIndex], yearEnd);
                if (nextValidStart < validTo) {
                    validTo = nextValidStart;
                    // An upcoming moment exception does not change the value, so the next value
                    // stays the current one.
                    if (starts[nextIntervalIndex] != ends[nextIntervalIndex]) {
                        this.nextValue = (V) exceptionValues[nextIntervalIndex];
                    } else {
                        // Empty interval keeps the current value.
                        this.nextValue = value;
                    }
                }
            }

            // A period that ends before it starts means the time arithmetic failed, for example
            // for dates past the range the calendar handles. It is reported rather than cached.
            if (validTo < validFrom) {
                calendar.setTimeInMillis(validFrom);

                throw new IllegalStateException(SharedUtils.formatSafe(Messages.INVALID_VALIDITY_PERIOD,
                        new Date(validTo), new Date(validFrom),
                        (calendar.get(Calendar.YEAR) >= 2038 ?
                                SharedUtils.formatSafe(Messages.YEAR_2038_NOTE) : ""), engine().time(),
                        engine().date()));
            }
            return value;
        }

        /**
         * Shift to next entry, moving to the next block after the last one.
         *
         * @return the next index
         */
        private int advance(int index) {
            ++index;
            // Moving past the last boundary starts the next cycle. blockStart moves by fieldAmount
            // calendar units, so offset changes keep the wall-clock origin.
            if (index == valueTimes.length) {
                index = 0;
                calendar.setTimeInMillis(blockStart);
                calendar.add(calendarField, fieldAmount);
                blockStart = calendar.getTimeInMillis();
            }
            return index;
        }

        /**
         * Shift to previous entry, moving to the previous block before the first one.
         *
         * @return the previous index
         */
        private int retreat(int index) {
            --index;
            // Moving before the first boundary steps back one cycle in calendar units.
            if (index < 0) {
                index = valueTimes.length - 1;
                calendar.setTimeInMillis(blockStart);
                calendar.add(calendarField, -fieldAmount);
                blockStart = calendar.getTimeInMillis();
            }
            return index;
        }

        /**
         * Moves blockStart to the block containing the given time and finds the entry following the time.
         *
         * @param fromTime the absolute time of the position to find
         * @return entry number in entries array.
         */
        private int locateBlock(long fromTime) {

            long blockTime; // the block-relative time of the entry position to translate
            long offset = fromTime - blockStart;
            if (calendarType) {

                // Shift to the appropriate block start
                int blockDistance = (int) Math.floor(
                        (double) offset / cycleLength);
                calendar.setTimeInMillis(blockStart);
                calendar.add(calendarField, blockDistance * fieldAmount);
                while (calendar.getTimeInMillis() < fromTime) {
                    calendar.add(calendarField, fieldAmount);
                }
                while (calendar.getTimeInMillis() > fromTime) {
                    calendar.add(calendarField, -fieldAmount);
                }

                // Calculate offset from block start
                blockStart = calendar.getTimeInMillis();
                long daysFrom = dayDifference(calendar, fromTime);

                calendar.setTimeInMillis(fromTime);

                // Time of day is measured in milliseconds
                long time = daysFrom * 24 + calendar.get(Calendar.HOUR_OF_DAY);
                time = time * 60 + calendar.get(Calendar.MINUTE);
                time = time * 60 + calendar.get(Calendar.SECOND);
                time = time * 1000 + calendar.get(Calendar.MILLISECOND);

                blockTime = time;
            } else {
                // The modulo is taken as a floor so times before the origin work. For an offset of
                // -3 and a cycle of 10, blockTime is 7 and blockStart is fromTime - 7.
                blockTime = offset % cycleLength;
                if (blockTime < 0) {
                    blockTime += cycleLength;
                }
                blockStart = fromTime - blockTime;
            }

            int index = Arrays.binarySearch(valueTimes, blockTime);
            // A time exactly on a boundary belongs to the entry starting there, so the next
            // boundary comes one index later.
            if (index >= 0) {
                // Exact time point match, so move to next value.
                ++index;
            } else {
                index = -index - 1;
            }

            // The time lies after the last boundary, so the next boundary is the first one of the
            // following cycle.
            if (index == valueTimes.length) {
                // Wrapped over into new block.
                index = 0;

                if (calendarType) {
                    // Shift to the appropriate next block start
                    calendar.setTimeInMillis(blockStart);
                    calendar.add(calendarField, fieldAmount);
                    blockStart = calendar.getTimeInMillis();
                } else {
                    blockStart += cycleLength;
                }
            }

            return index;
        }

        /**
         * Loads the validity period of a fixed-date exception entry.
         */
        private void loadFixedEntry(int ivIndex1) {
            validFrom = starts[ivIndex1];
            value = (V) exceptionValues[ivIndex1];
            validTo = ends[ivIndex1];
            // The value that follows is whatever applies at the exception's end. The lookup passes
            // false, so the period just loaded stays in place.
            nextValue = findValue(validTo, false);
         }

        /**
         * Just like {@link #loadFixedEntry(int)}, but for yearly exception entries mapped to the base year.
         *
         * @param ivIndex2   the entry index
         * @param year       the year of the time searched for
         * @param leftIndex1 the index of the next fixed-date exception
         */
        private void loadExceptionEntry(int ivIndex2, int year, int leftIndex1) {
            long start;
            // With a year-wrapping exception, the first yearly entry is the January part of the
            // last one. Its real start is therefore the last entry's start in the previous year.
            if (yearWrap && ivIndex2 == fixedCount) {
                start = withYear(calendar, starts[starts.length - 1], year - 1);
            } else {
                start = withYear(calendar, starts[ivIndex2], year);
            }
            validFrom = start;
            value = (V) exceptionValues[ivIndex2];
            long boundaryValidTo;
            // The December part of a year-wrapping exception really ends at the end of the January
            // part in the next year.
            if (yearWrap && ivIndex2 == starts.length - 1) {
                boundaryValidTo = withYear(calendar, ends[fixedCount], year + 1);
            } else {
                int yearEnd = year;
                // An end outside the base year lies in the next year.
                if (yearOf(calendar, ends[ivIndex2]) != baseYear) {
                    ++yearEnd;
                }
                boundaryValidTo = withYear(calendar, ends[ivIndex2], yearEnd);
            }
            validTo = boundaryValidTo;

            extendBounds(leftIndex1);

            // The next value is looked up only when no fixed-date exception cut the period
            // shorter. With loadInfo false, findValue returns the value at the end without
            // touching the loaded period.
            if (validTo == boundaryValidTo) {
                // Not narrowed by a fixed-date exception, find the value after the end.
                nextValue = findValue(validTo, false);
            }

        }

        /**
         * Narrows the loaded validity period by the fixed-date exceptions
         * around the given index.
         *
         * @param leftIndex1 the index of the next fixed-date exception
         */
        private void extendBounds(int leftIndex1) {
            if(leftIndex1 < 0) {
                return;
            }
            if (leftIndex1 > 0) {
                // Limit the area by the end of the previous exception
                long boundaryValidFrom = ends[leftIndex1 - 1];
                // The period only ever shrinks here. The previous exception's end raises
                // validFrom, and the next exception's start lowers validTo.
                if (boundaryValidFrom > validFrom) {
                    validFrom = boundaryValidFrom;
                }
            }
            if (leftIndex1 < fixedCount) {
                // Limit the area by exception start
                long newValidTo = starts[leftIndex1];
                if (newValidTo < validTo) {
                    validTo = newValidTo;
                    if (starts[leftIndex1] != ends[leftIndex1]) {
                        nextValue = (V) exceptionValues[leftIndex1];
                    } else {
                        // An empty exception keeps the current value.
                        nextValue = value;
                    }
                }
            }
        }
    }

    private class Builder {

        /**
         * The first day of 7-day timetable.
         */
        private int firstDay = Calendar.MONDAY;

        /**
         * The length of the time unit: milliseconds for calendar-based timetable,
         * a model time factor otherwise.
         */
        private long timeUnit = 7 * 24 * 60 * 60 * 1000L;

        /**
         * The time to align the cycle origin to, null stands for the model start.
         */
        private Long snap = null;

        /**
         * The value used in the gaps between intervals.
         */
        private V defaultValue;

        /**
         * A buffer of moments or intervals.
         */
        private final List<Entry> moments = new LinkedList<Entry>();

        /**
         * Whether adjacent entries with equal values are merged.
         */
        private boolean glue = false;

        /**
         * Stores exception intervals in the short lived phase before converting them to entries.
         */
        private final List<ExceptionEntry> exceptions = new LinkedList<ExceptionEntry>();

        private boolean singleThread = true;

        /**
         * The repetition period
         */
        private int period;

        private void addEntry(long start, long end, Object value) {
            moments.add(new Entry(start, end, value, null, null));
        }

        private void addWeeklyEntries(long start, long end, Object value, int[] weekDays) {
            for (int day : weekDays) {
                // Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7. It is turned into a
                // Monday-based day where Monday is 1 and Sunday is 7. Wednesday (4) becomes 3, an
                // offset of 2 days.
                if (--day == 0) {
                    // Sunday is moved to the end of the week
                    day = 7;
                }
                long offset = (day - 1) * 24 * 60 * 60 * 1000L;
                moments.add(new Entry(start + offset, end + offset, value, null, null));
            }
        }

        private void addExceptionEntry(long start, long end, Object value, boolean overwrite) {
            exceptions.add(new ExceptionEntry(start, end, value, overwrite));
        }

        private long[] startTimes() {
            // Moments come first and exceptions last, matching the layout expected by
            // loadIntervals. The result is null when nothing was added.
            if (moments.isEmpty() && exceptions.isEmpty()) {
                return null;
            }
            long[] array = new long[moments.size() + exceptions.size()];
            int i = 0;
            for (Entry moment : moments) {
                array[i++] = applyFirstDayOfWeek(moment.start);
            }
            for (Entry exception : exceptions) {
                array[i++] = exception.start;
            }
            return array;
        }

        private long[] endTimes() {
            if (moments.isEmpty() && exceptions.isEmpty()) {
                return null;
            }
            long[] array = new long[moments.size() + exceptions.size()];
            int i = 0;
            boolean dropEnds = true;
            for (Entry moment : moments) {
                array[i++] = applyFirstDayOfWeek(moment.end);
                if (moment.start != moment.end) {
                    dropEnds = false;
                }
            }
            for (Entry exception : exceptions) {
                array[i++] = exception.end;
                if (exception.start != exception.end) {
                    dropEnds = false;
                }
            }
            // When every entry is a moment, end times are left out, and loadIntervals then treats
            // the regular entries as moments.
            if (dropEnds) {
                // All entries are moments, end times are not needed.
                return null;
            }
            return array;
        }

        private Object[] values() {
            if (moments.isEmpty() && exceptions.isEmpty()) {
                return null;
            }
            Object[] array = new Object[moments.size() + exceptions.size()];
            int i = 0;
            for (Entry moment : moments) {
                array[i++] = moment.value;
            }
            for (Entry exception : exceptions) {
                array[i++] = exception.value;
            }
            return array;
        }

        private boolean[] flags() {
            // This is null when there are no exceptions, so loadIntervals counts zero of them.
            if (exceptions.isEmpty()) {
                return null;
            }
            boolean[] array = new boolean[exceptions.size()];
            int i = 0;
            for (ExceptionEntry exception : exceptions) {
                array[i++] = exception.overwrite;
            }
            return array;
        }

        private long applyFirstDayOfWeek(long start) {
            if (calendarType && timeUnit == 7 * 24 * 60 * 60 * 1000) {
                // The first day of week is typically only relevant for weekly types of schedule.
                switch (firstDay) {
                    case Calendar.SUNDAY:
                        // Entries are stored as offsets from Monday. With Sunday first, every
                        // entry moves one day later, and Sunday wraps to the start. Sunday 10:00
                        // (6 days 10 h) becomes 0 days 10 h, and Monday 10:00 becomes 1 day 10 h.
                        long offset = start % (7 * 24 * 60 * 60 * 1000);
                        if (offset + 24 * 60 * 60 * 1000 >= 7 * 24 * 60 * 60 * 1000) {
                            start -= 7 * 24 * 60 * 60 * 1000;
                        }
                        start += 24 * 60 * 60 * 1000;
                    // Monday needs no shift. The Sunday case falls through to this break.
                    case Calendar.MONDAY:
                        break;
                    default:
                        createError(SharedUtils.formatSafe("Unsupported 'first day of week': %s", firstDay));
                }
            }
            if (!calendarType) {
                // Non-calendar entries are given in units and scaled by the unit length here.
                start *= timeUnit;
            }
            return start;
        }
    }

    private static class Entry implements Comparable<Entry> {

        /**
         * Starting or the only time point for the entry.
         */
        private final long start;

        /**
         * The end of occurrence interval.
         */
        private final long end;

        private final Object value;

        private Entry(long start, long end, Object value) {
            this.start = start;
            this.end = end;
            this.value = value;
        }

        /**
         * Compares entries by start time, in ascending order.
         *
         * @param o the other entry to compare with
         * @return negative if <code>o</code> starts at a greater time, positive if at a smaller one, 0 otherwise
         */
        public int compareStart(Entry o) {
            // Entries are ordered by start only, so two entries with the same start compare as
            // equal.
            return this.start > o.start ? 1 : this.start < o.start ? -1 : 0;
        }

        /**
         * An entry whose start equals its end is a moment. It marks a value change but covers no
         * time.
         */
        private boolean isEmpty() {
            return this.start == this.end;
        }

        @Override
        public int compareTo(Entry o) {
            return compareStart(o);
        }

        Entry(long start, long end, Object value, Entry unusedFirst, Entry unusedSecond) {
            this(start, end, value);
        }
    }

    private static class ExceptionEntry extends Entry {
        private final boolean overwrite;

        ExceptionEntry(long start, long end, Object value, boolean overwrite) {
            super(start, end, value);
            this.overwrite = overwrite;
        }
    }

    //-------------------------------------------------------------------------------------------
    // Unit-based timetable
    //-------------------------------------------------------------------------------------------

    /**
     * Returns a number in default time units according to passed one.
     *
     * @param modelTime   in passed time units.
     * @param timeUnits units of modelTime.
     * @return time in default time units.
     */
    protected double toModelTime(double modelTime, TimeUnits timeUnits) {
        if (Double.isInfinite(modelTime) || Double.isNaN(modelTime))
            return modelTime;
        return owner.toModelTime(modelTime, timeUnits);
    }

    /**
     * Returns a number in the specified time units, converted from time units of the model.
     *
     * @param modelTime     value in time units
     * @param targetUnits output units
     * @return the value in the applicable units
     */
    protected double toTimeUnits(double modelTime, TimeUnits targetUnits) {
        if (Double.isInfinite(modelTime) || Double.isNaN(modelTime))
            return modelTime;
        return owner.toTimeUnits(modelTime, targetUnits);
    }

    private interface TimeOrigin extends Serializable {
        long getOriginTime();
    }
}
