package com.miremex.engine;

import com.miremex.engine.internal.CalendarDefaults;
import com.miremex.engine.internal.ErrorReporter;
import com.miremex.engine.internal.Messages;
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
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * <i>Schedule</i> defines values that change over time. Regular intervals or moments are repeated
 * with a period that is an integer multiple of the schedule time unit; exception intervals refer to
 * concrete dates and may recur every year. Where no interval applies, the default value is used.
 * <p>
 * If schedule was created with the no-argument constructor, after setting all necessary properties
 * (defining time intervals, etc.) it can be initialized by {@link #initialize()}.
 * @param <V> Type of {@link Schedule schedule} values
 */
public class Schedule<V extends Serializable> implements com.miremex.engine.internal.OwnerRestorable, Serializable {

  private transient Utilities owner;

  private String name;

  private boolean calendarType = true;

  /**
   * Default period of one week, 7 × 86400000 ms.
   */
  private long cycleLength = 604800000L;

  private long timeUnits;

  private int calendarField;

  private int periodCount;

  private int firstDayOfWeek;

  private long[] offsets;

  private Object[] values;

  private long[] starts;

  private long[] ends;

  private boolean crossesYear = false;

  private Object[] ruleValues;

  private int ruleCount;

  private boolean singleCursorMode;

  private Cursor singleCursor;

  private transient CursorThreadLocal cursorHolder;

  private ClockSource clock = new ClockSource() {

    private static final long serialVersionUID = -8644535903545470490L;

    @Override
    public long read() {
      throw createError(Messages.NOT_INITIALIZED);
    }
  };

  /**
   * Holds the settings of a schedule being built until {@link #initialize()} is called;
   * {@code null} once the schedule is configured.
   *
   * @exclude
   */
  protected transient ScheduleBuilder builder;

  /**
   * Deferred initializer of a lazily created schedule; {@code null} once the schedule is configured.
   *
   * @exclude
   */
  protected transient Function<Long, Function<long[], Function<long[], Consumer<Object[]>>>> lazyInitializer = null;

  /**
   * Identifies object version for Java object serialization.
   */
  private static final long serialVersionUID = 8265392098248102883L;

  /**
   * The year to which recurring exception intervals are normalized.
   */
  private static final int baseYear = 2008;

  /**
   * Midnight on 1 January of baseYear in the default calendar's zone. Recurring rules are stored
   * between this and baseYearEnd.
   */
  private static final long baseYearStart;

  private static final long baseYearEnd;

  static {
    Calendar calendar = Calendar.getInstance(CalendarDefaults.DEFAULT);
    calendar.set(baseYear, Calendar.JANUARY, 1, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    baseYearStart = calendar.getTimeInMillis();
    calendar.set(Calendar.YEAR, baseYear + 1);
    baseYearEnd = calendar.getTimeInMillis();
  }

  /**
   * Returns {@code true} while the lazily created schedule still waits for its initialization.
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public boolean isInitialized() {
    if (lazyInitializer != null) {
      return true;
    }

    return false;
  }

  /**
   * Creates a schedule that is set up with the setters and {@code add...} methods
   * and then finished by {@link #initialize()}.
   */
  public Schedule() {
    initCursorHolder();
    builder = new ScheduleBuilder();
  }

  private void initCursorHolder() {
    cursorHolder = new CursorThreadLocal();
  }

  /**
   * Can lazily initialize schedule. Intended usage is for code generator.
   *
   * @exclude
   */
  @MireMexInternalAPI
  public Schedule(
      Utilities owner,
      boolean calendarType,
      int firstDay,
      long cycleLength,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception,
      boolean singleCursorMode,
      boolean isLazy
  ) {
    initCursorHolder();

    this.owner = owner;
    this.calendarType = calendarType;
    this.cycleLength = cycleLength;
    if (isLazy) {
      // The arrays given to lazyInit are placed before the constructor's. The entries flagged by
      // exception, which must be the last ones, therefore stay at the tail. A null initialDelay in
      // lazyInit keeps the constructor's.
      lazyInitializer = (Long initialDelay0) ->
          (long[] starts0) ->
              (long[] ends0) ->
                  (Object[] values0) ->
                      configure(
                          firstDay,
                          timeUnits,
                          initialDelay0 == null ? initialDelay : initialDelay0,
                          valueAfterLast,
                          concatLongs(starts0, starts),
                          concatLongs(ends0, ends),
                          concatObjects(values0, values),
                          glue,
                          exception,
                          singleCursorMode
                      );
    } else {
      configure(
          firstDay,
          timeUnits,
          initialDelay,
          valueAfterLast,
          starts,
          ends,
          values,
          glue,
          exception,
          singleCursorMode
      );
    }
  }

  private static long[] concatLongs(long[] array1, long[] array2) {
    if (array2 == null) {
      return array1;
    }
    if (array1 == null) {
      return array2;
    }
    long[] result = new long[array1.length + array2.length];
    for (int i = 0; i < array1.length + array2.length; i++) {
      if (i < array1.length) {
        result[i] = array1[i];
      } else {
        result[i] = array2[i - array1.length];
      }
    }
    return result;
  }

  /**
   * Unlike concatLongs, both arrays must be non-null.
   */
  private static Object[] concatObjects(Object[] array1, Object[] array2) {
    Object[] result = new Object[array1.length + array2.length];
    for (int i = 0; i < array1.length + array2.length; i++) {
      if (i < array1.length) {
        result[i] = array1[i];
      } else {
        result[i] = array2[i - array1.length];
      }
    }
    return result;
  }

  /**
   * Completes initialization of a lazily created schedule.
   *
   * @exclude
   */
  @MireMexInternalAPI
  public void lazyInit(
      long[] starts,
      long[] ends,
      Object[] values,
      Long initialDelay
  ) {
    if (lazyInitializer == null) {
      throw createError(
          "Internal error! Please use schedule created with constructor without intervals"
      );
    }
    lazyInitializer
        .apply(initialDelay)
        .apply(starts)
        .apply(ends)
        .accept(values);
  }

  /**
   * Constructs a schedule with period being uniform.
   *
   * @param calendarType   whether calendar type schedule (calendar period) is used
   * @param firstDay       first day of week, if calendar type schedule
   * @param cycleLength    period
   * @param timeUnits      time unit of the schedule
   * @param initialDelay   offset (for fixed intervals) or anchor date (in milliseconds, for relative intervals)
   * @param valueAfterLast value of this schedule after the last period
   * @param starts         start times of schedule pushed values
   * @param ends           end times of schedule pushed values
   * @param values         schedule pushed values
   * @param glue           if {@code true}, equal adjacent entries are glued into one entry
   * @param exception      recurrence flags of the exception intervals
   * @param singleCursorMode
   *
   * @exclude
   */
  public Schedule(
      Utilities owner,
      boolean calendarType,
      int firstDay,
      long cycleLength,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception,
      boolean singleCursorMode
  ) {
    initCursorHolder();

    this.owner = owner;
    this.calendarType = calendarType;
    this.cycleLength = cycleLength;
    configure(
        firstDay,
        timeUnits,
        initialDelay,
        valueAfterLast,
        starts,
        ends,
        values,
        glue,
        exception,
        singleCursorMode
    );
  }

  /**
   * Constructs a schedule with a name and period being uniform.
   *
   * @param name           schedule name
   * @param calendarType   whether calendar type schedule (calendar period) is used
   * @param firstDay       first day of week, if type schedule
   * @param cycleLength    period
   * @param timeUnits      time unit of the schedule
   * @param initialDelay   initialDelay
   * @param valueAfterLast value of this schedule after the last period
   * @param starts         start times of schedule pushed values
   * @param ends           end times of schedule pushed values
   * @param values         schedule pushed values
   * @param glue           if {@code true}, equal adjacent entries are glued into one entry
   * @param exception
   * @param singleCursorMode
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public Schedule(
      Utilities utilities,
      String name,
      boolean calendarType,
      int firstDay,
      long cycleLength,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception,
      boolean singleCursorMode
  ) {
    this(
        utilities,
        calendarType,
        firstDay,
        cycleLength,
        timeUnits,
        initialDelay,
        valueAfterLast,
        starts,
        ends,
        values,
        glue,
        exception,
        singleCursorMode
    );

    this.name = name;
  }

  /**
   * Constructs a lazy schedule with a name and period being uniform.
   *
   * @param name           schedule name
   * @param calendarType   whether calendar type schedule (calendar period) is used
   * @param firstDay       first day of week, if type schedule
   * @param cycleLength    period
   * @param timeUnits      time unit of the schedule
   * @param initialDelay   initialDelay
   * @param valueAfterLast value of this schedule after the last period
   * @param starts         start times of schedule pushed values
   * @param ends           end times of schedule pushed values
   * @param values         schedule pushed values
   * @param glue           if {@code true}, equal adjacent entries are glued into one entry
   * @param exceptions
   * @param singleCursorMode
   * @param isLazy         {@code true} if this schedule should be initialized lazy, {@code false} otherwise
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public Schedule(
      Utilities utilities,
      String name,
      boolean calendarType,
      int firstDay,
      long cycleLength,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exceptions,
      boolean singleCursorMode,
      boolean isLazy
  ) {
    this(
        utilities,
        calendarType,
        firstDay,
        cycleLength,
        timeUnits,
        initialDelay,
        valueAfterLast,
        starts,
        ends,
        values,
        glue,
        exceptions,
        singleCursorMode,
        isLazy
    );

    this.name = name;
  }

  /**
   * Finishes building of this schedule.
   */
  public void initialize() {
    checkBuilding();
    // period counts time units: period 2 with day units gives 172800000 ms. period starts at 0,
    // which configureCalendar rejects, so setPeriod must be called first.
    cycleLength = builder.period * builder.timeUnits;
    configure(
        builder.firstDayOfWeek,
        builder.timeUnits,
        builder.snapTo,
        builder.defaultValue,
        builder.getStarts(),
        builder.getEnds(),
        builder.getValues(),
        builder.glue,
        builder.getExceptionFlags(),
        builder.singleThreadMode
    );
    // Clearing builder ends the building phase; setters and add methods then fail in
    // checkBuilding.
    builder = null;
  }

  private void configure(
      int firstDay,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception,
      boolean singleCursorMode
  ) {
    // A custom first day of week only matters for weekly calendar periods; other modes use the
    // default locale's first day.
    if (calendarType && timeUnits == 604800000L) {
      firstDayOfWeek = firstDay;
    } else {
      firstDayOfWeek = Calendar.getInstance(CalendarDefaults.DEFAULT).getFirstDayOfWeek();
    }
    configureCalendar(
        calendarType,
        cycleLength,
        timeUnits,
        initialDelay,
        valueAfterLast,
        starts,
        ends,
        values,
        glue,
        exception
    );
    this.singleCursorMode = singleCursorMode;
    // Clearing lazyInitializer marks the schedule as configured.
    lazyInitializer = null;
  }

  /**
   * Sets owner of this schedule. Could be set only when building.
   *
   * @param owner new owner of this schedule
   *
   * @exclude
   */
  public void setOwner(Utilities owner) {
    checkBuilding();
    this.owner = owner;
  }

  /**
   * Sets type of this schedule. Could be set only when building.
   *
   * @param calendarType is this schedule calendar or not
   *
   * @exclude
   */
  public void setCalendarType(boolean calendarType) {
    checkBuilding();
    this.calendarType = calendarType;
  }

  /**
   * Sets first day of week of this schedule. Could be set only when building.
   *
   * @param firstDayOfWeek day to set as first day of week
   *
   * @exclude
   */
  public void setFirstDayOfWeek(int firstDayOfWeek) {
    checkBuilding();
    builder.firstDayOfWeek = firstDayOfWeek;
  }

  /**
   * Sets time units of this schedule. Could be set only when building.
   *
   * @param timeUnits length of the time unit in milliseconds
   *
   * @exclude
   */
  public void setTimeUnits(long timeUnits) {
    checkBuilding();
    builder.timeUnits = timeUnits;
  }

  /**
   * Sets period of this schedule. Could be set only when building.
   *
   * @param period period of the schedule in units of chosen time units
   *
   * @exclude
   */
  public void setPeriod(int period) {
    checkBuilding();
    builder.period = period;
  }

  /**
   * Sets anchor or reference date, can be any appropriate date (creation time, fixed, etc.). Could be set only when building.
   *
   * @param anchorDate anchor date, in milliseconds
   *
   * @see Utilities#toDateInMillis(int, int, int, int, int, int)
   *
   * @exclude
   */
  public void setSnapTo(long anchorDate) {
    checkBuilding();
    builder.snapTo = anchorDate;
  }

  /**
   * Sets anchor or reference date, can be any appropriate date (creation time, fixed, etc.). Could be set only when building.
   *
   * @param year   year of the anchor date (as yyyy)
   * @param month  month of the anchor date (1-12)
   * @param day    day of the anchor date (1-31)
   * @param hour   hour of the anchor date (0-23)
   * @param minute minute of the anchor date (0-59)
   * @param second second of the anchor date (0-59)
   *
   * @see #setSnapTo(long)
   * @see Utilities#toDateInMillis(int, int, int, int, int, int)
   *
   * @exclude
   */
  public void setSnapTo(int year, int month, int day, int hour, int minute, int second) {
    checkBuilding();
    long snapTo = Utilities.toDateInMillis(year,
        month - 1, day, hour, minute, second
    );
    builder.snapTo = snapTo;
  }

  /**
   * Sets value pushed by schedule if no other values are pushed. Could be set only when building.
   *
   * @param defaultValue value pushed by schedule if no other values are pushed
   *
   * @exclude
   */
  public void setDefaultValue(V defaultValue) {
    checkBuilding();
    builder.defaultValue = defaultValue;
  }

  /**
   * Sets whether all adjacent equivalent intervals can be glued. Could be set only when building.
   *
   * @param glue {@code true} if equivalent adjacent intervals can be glued, {@code false} otherwise
   *
   * @exclude
   */
  public void setGlueIntervals(boolean glue) {
    checkBuilding();
    builder.glue = glue;
  }

  /**
   * Sets either this schedule works in single thread mode or not. Could be set only when building.
   *
   * @param singleThreadMode {@code true} if single thread mode should be in use, {@code false} otherwise
   *
   * @exclude
   */
  public void setSingleThreadMode(boolean singleThreadMode) {
    checkBuilding();
    builder.singleThreadMode = singleThreadMode;
  }

  /**
   * Adds value interval starting at startTime till endTime.
   *
   * @param start start time of interval
   * @param end   end time of interval
   * @param value value of interval
   */
  public void addInterval(long start, long end, V value) {
    checkBuilding();
    builder.addInterval2(start, end, value);
  }

  /**
   * Adds value interval starting at certain point in time (defined as {@code startWeek/startDayOfWeek/startHour/startMinute/startSecond})
   * and ending at certain point in time (defined as {@code endWeek/endDayOfWeek/endHour/endMinute/endSecond}).
   * {@code startWeek} and {@code endWeek} are counted from 1; 0 is treated as 1.
   *
   * @param startWeek
   * @param startDayOfWeek start day of week of interval
   * @param startHour      start hour of interval
   * @param startMinute    start minute of interval
   * @param startSecond    start second of interval
   * @param endWeek
   * @param endDayOfWeek   end day of week of interval
   * @param endHour        end hour of interval
   * @param endMinute      end minute of interval
   * @param endSecond      end second of interval
   * @param value          value of interval
   *
   * @see #setFirstDayOfWeek(int)
   */
  public void addInterval(
      int startWeek,
      int startDayOfWeek,
      int startHour,
      int startMinute,
      int startSecond,
      int endWeek,
      int endDayOfWeek,
      int endHour,
      int endMinute,
      int endSecond,
      V value
  ) {
    checkBuilding();
    checkMin(startWeek, "startWeek", 0);
    checkRange(startDayOfWeek, "startDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
    checkRange(startHour, "startHour", 0, 23);
    checkRange(startMinute, "startMinute", 0, 59);
    checkRange(startSecond, "startSecond", 0, 59);
    checkMin(endWeek, "endWeek", 0);
    checkRange(endDayOfWeek, "endDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
    checkRange(endHour, "endHour", 0, 23);
    checkRange(endMinute, "endMinute", 0, 59);
    checkRange(endSecond, "endSecond", 0, 59);
    checkNotNull(value, "value");

    long startTime = toMillis(
        startWeek,
        startDayOfWeek,
        startHour,
        startMinute,
        startSecond
    );
    long endTime = toMillis(endWeek, endDayOfWeek, endHour, endMinute, endSecond);
    builder.addInterval2(startTime, endTime, value);
  }

  /**
   * Adds value interval, starting at start day, hour, minute and second fields and ending at
   * end day, hour, minute and second fields.
   *
   * @param startDay
   * @param startHour   start hour of interval
   * @param startMinute start minute of interval
   * @param startSecond start second of interval
   * @param endDay
   * @param endHour     end hour of interval
   * @param endMinute   end minute of interval
   * @param endSecond   end second of interval
   * @param value       value of interval
   */
  public void addInterval(
      int startDay,
      int startHour,
      int startMinute,
      int startSecond,
      int endDay,
      int endHour,
      int endMinute,
      int endSecond,
      V value
  ) {
    checkBuilding();
    checkMin(startDay, "startDay", 0);
    checkRange(startHour, "startHour", 0, 23);
    checkRange(startMinute, "startMinute", 0, 59);
    checkRange(startSecond, "startSecond", 0, 59);
    checkMin(endDay, "endDay", 0);
    checkRange(endHour, "endHour", 0, 23);
    checkRange(endMinute, "endMinute", 0, 59);
    checkRange(endSecond, "endSecond", 0, 59);
    checkNotNull(value, "value");

    long startTime = toMillis(0, startDay, startHour, startMinute, startSecond);
    long endTime = toMillis(0, endDay, endHour, endMinute, endSecond);
    builder.addInterval2(startTime, endTime, value);
  }


  /**
   * Adds value interval, starting at start hour, minute and second fields and ending at
   * end hour, minute and second fields.
   *
   * @param startHour   start hour of interval
   * @param startMinute start minute of interval
   * @param startSecond start second of interval
   * @param endHour     end hour of interval
   * @param endMinute   end minute of interval
   * @param endSecond   end second of interval
   * @param value       value of interval. Must not be null
   */
  public void addInterval(
      int startHour,
      int startMinute,
      int startSecond,
      int endHour,
      int endMinute,
      int endSecond,
      V value
  ) {
    checkBuilding();
    checkMin(startHour, "startHour", 0);
    checkRange(startMinute, "startMinute", 0, 59);
    checkRange(startSecond, "startSecond", 0, 59);
    checkMin(endHour, "endHour", 0);
    checkRange(endMinute, "endMinute", 0, 59);
    checkRange(endSecond, "endSecond", 0, 59);
    checkNotNull(value, "value");

    long startTime = toMillis(0, 0, startHour, startMinute, startSecond);
    long endTime = toMillis(0, 0, endHour, endMinute, endSecond);
    builder.addInterval2(startTime, endTime, value);
  }

  /**
   * Adds value interval, starting at start hour, minute and second fields and ending at
   * end hour, minute and second fields, which will be repeated on the provided weekdays.
   *
   * @param startHour   start hour of interval
   * @param startMinute start minute of interval
   * @param startSecond start second of interval
   * @param endHour     end hour of interval
   * @param endMinute   end minute of interval
   * @param endSecond   end second of interval
   * @param value       value of interval
   * @param weekDays    days of week to add this interval to; use {@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, etc constants
   */
  public void addInterval(
      int startHour,
      int startMinute,
      int startSecond,
      int endHour,
      int endMinute,
      int endSecond,
      V value,
      int[] weekDays
  ) {
    checkBuilding();
    checkMin(startHour, "startHour", 0);
    checkRange(startMinute, "startMinute", 0, 59);
    checkRange(startSecond, "startSecond", 0, 59);
    checkMin(endHour, "endHour", 0);
    checkRange(endMinute, "endMinute", 0, 59);
    checkRange(endSecond, "endSecond", 0, 59);
    checkNotNull(value, "value");
    checkNotNull(weekDays, "weekDays");

    long startTime = toMillis(0, 0, startHour, startMinute, startSecond);
    long endTime = toMillis(0, 0, endHour, endMinute, endSecond);
    builder.addWeekdayIntervals(startTime, endTime, value, weekDays);
  }

  /**
   * Adds value pushed by schedule at given moment in time.
   *
   * @param time  moment when value is pushed
   * @param value value to push
   */
  public void addMoment(long time, V value) {
    checkBuilding();
    builder.addInterval2(time, time, value);
  }

  /**
   * Adds value pushed by schedule at certain point in time (defined as {@code week/dayOfWeek/hour/minute/second}).
   * {@code week} is counted from 1; 0 is treated as 1.
   *
   * @param week
   * @param dayOfWeek day of week at which value is pushed
   * @param hour      hour at which value is pushed
   * @param minute    minute at which value is pushed
   * @param second    second at which value is pushed
   * @param value     value to push
   *
   * @see #setFirstDayOfWeek(int)
   */
  public void addMoment(
      int week,
      int dayOfWeek,
      int hour,
      int minute,
      int second,
      V value
  ) {
    checkBuilding();
    checkMin(week, "week", 0);
    checkRange(dayOfWeek, "dayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
    checkRange(hour, "hour", 0, 23);
    checkRange(minute, "minute", 0, 59);
    checkRange(second, "second", 0, 59);
    checkNotNull(value, "value");

    long time = toMillis(week, dayOfWeek, hour, minute, second);
    builder.addInterval2(time, time, value);
  }

  /**
   * Adds value pushed by schedule at given day, hour, minute and second.
   *
   * @param day    day of schedule period when value is pushed
   * @param hour   hour at which value is pushed
   * @param minute minute at which value is pushed
   * @param second second at which value is pushed
   * @param value  value to push. Must not be null
   */
  public void addMoment(
      int day,
      int hour,
      int minute,
      int second,
      V value
  ) {
    checkBuilding();
    checkMin(day, "day", 0);
    checkRange(hour, "hour", 0, 23);
    checkRange(minute, "minute", 0, 59);
    checkRange(second, "second", 0, 59);
    checkNotNull(value, "value");

    long time = toMillis(0, day, hour, minute, second);
    builder.addInterval2(time, time, value);
  }

  /**
   * Adds value pushed by schedule at given hour, minute and second.
   *
   * @param hour   hour at which value is pushed
   * @param minute minute at which value is pushed
   * @param second second at which value is pushed
   * @param value  value to push
   */
  public void addMoment(
      int hour,
      int minute,
      int second,
      V value
  ) {
    checkBuilding();
    checkMin(hour, "hour", 0);
    checkRange(minute, "minute", 0, 59);
    checkRange(second, "second", 0, 59);
    checkNotNull(value, "value");

    long time = toMillis(0, 0, hour, minute, second);
    builder.addInterval2(time, time, value);
  }

  /**
   * Adds value pushed by schedule at given hour, minute and second on given week days.
   *
   * @param hour    hour at which value is pushed
   * @param minute  minute at which value is pushed
   * @param second  second at which value is pushed
   * @param value   value to push
   * @param weekDays days of wek to push this value; use {@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, etc constants
   */
  public void addMoment(
      int hour,
      int minute,
      int second,
      V value,
      int[] weekDays
  ) {
    checkBuilding();
    checkMin(hour, "hour", 0);
    checkRange(minute, "minute", 0, 59);
    checkRange(second, "second", 0, 59);
    checkNotNull(value, "value");
    checkNotNull(weekDays, "weekDays");

    long time = toMillis(0, 0, hour, minute, second);
    builder.addWeekdayIntervals(time, time, value, weekDays);
  }

  /**
   * Adds exception interval starting at startTime till endTime.
   *
   * @param startYear   start year of interval
   * @param startMonth  start month of interval
   * @param startDay    start day of month of interval
   * @param startHour   start hour of interval
   * @param startMinute start minute of interval
   * @param startSecond start second of interval
   * @param endYear     end year of interval
   * @param endMonth    end month of interval
   * @param endDay      end day of month of interval
   * @param endHour     end hour of interval
   * @param endMinute   end minute of interval
   * @param endSecond   end second of interval
   * @param value       value in the given time slot
   * @param recurring   if {@code true}, the interval will be repeated for every year
   */
  public void addException(
      int startYear,
      int startMonth,
      int startDay,
      int startHour,
      int startMinute,
      int startSecond,
      int endYear,
      int endMonth,
      int endDay,
      int endHour,
      int endMinute,
      int endSecond,
      V value,
      boolean recurring
  ) {
    checkBuilding();
    checkMin(startYear, "startYear", 0);
    checkRange(startMonth, "startMonth", 1, 12);
    checkRange(startDay, "startDay", 0, 31);
    checkRange(startHour, "startHour", 0, 23);
    checkRange(startMinute, "startMinute", 0, 59);
    checkRange(startSecond, "startSecond", 0, 59);
    checkMin(endYear, "endYear", 0);
    checkRange(endMonth, "endMonth", 1, 12);
    checkRange(endDay, "endDay", 0, 31);
    checkRange(endHour, "endHour", 0, 23);
    checkRange(endMinute, "endMinute", 0, 59);
    checkRange(endSecond, "endSecond", 0, 59);
    checkNotNull(value, "value");

    long startTime = Utilities.toDateInMillis(
        startYear,
        startMonth - 1, startDay,
        startHour,
        startMinute,
        startSecond
    );
    long endTime = Utilities.toDateInMillis(
        endYear,
        endMonth - 1,
        endDay,
        endHour,
        endMinute,
        endSecond
    );
    builder.addExceptionInterval(startTime, endTime, value, recurring);
  }

  private void checkMin(int value, String name, int min) {
    if (value < min) {
      throw createError(Messages.VALUE_TOO_SMALL, name, min);
    }
  }

  private void checkRange(int value, String name, int min, int max) {
    if (value < min || value > max) {
      throw createError(Messages.VALUE_OUT_OF_RANGE, name, min, max);
    }
  }

  private void checkNotNull(Object value, String name) {
    if (value == null) {
      throw createError(Messages.VALUE_IS_NULL, name);
    }
  }

  /**
   * Checks whether schedule building is finished and broadcasts error if not.
   */
  final void checkNotFinished() {
    if (builder != null) {
      createError(Messages.NOT_INITIALIZED);
    }
  }

  /**
   * Checks whether schedule building isn't finished and broadcasts error if so.
   */
  final void checkBuilding() {
    if (builder == null) {
      throw createError(Messages.ALREADY_INITIALIZED);
    }
  }

  /**
   * Returns the exception without throwing it, routed through the owner when one is set.
   */
  RuntimeException createError(String pattern, Object... parameters) {
    return owner != null
        ? owner.error(pattern, parameters)
        : ErrorReporter.error(pattern, parameters);
  }

  RuntimeException createError(String pattern) {
    return owner != null ? owner.error(pattern) : ErrorReporter.plainError(pattern);
  }

  private Calendar newCalendar() {
    Calendar calendar = Calendar.getInstance(CalendarDefaults.DEFAULT);
    calendar.setFirstDayOfWeek(firstDayOfWeek);
    return calendar;
  }

  /**
   * The single cursor is shared by all threads; otherwise each thread gets its own, since lookups
   * change a cursor's base time, calendar and cache.
   */
  private Cursor getCursor() {
    if (singleCursorMode) {
      if (singleCursor == null) {
        singleCursor = new Cursor();
      }
      return singleCursor;
    } else {
      return cursorHolder.get();
    }
  }

  private void configureCalendar(
      boolean calendarType,
      long cycleLength,
      long timeUnits,
      Long initialDelay,
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception
  ) {
    this.calendarType = calendarType;
    this.cycleLength = cycleLength;

    if (calendarType) {
      setCalendarField(timeUnits);
    }

    this.timeUnits = timeUnits;

    // The period must be a positive whole number of time units. 3 days with day units gives
    // periodCount 3, while 36 hours with day units throws.
    if (cycleLength > 0 && cycleLength % timeUnits == 0) {
      periodCount = (int) (cycleLength / timeUnits);
    } else {
      throw new RuntimeException(SharedUtils.formatSafe(Messages.PERIOD_NOT_MULTIPLE_OF_TIME_UNIT,
          cycleLength, formatTime(cycleLength),
          timeUnits, unitName(timeUnits)
      ));
    }

    // Base time of the first period, read by each new cursor
    clock = new ClockSource() {
      private static final long serialVersionUID = 106362467052859207L;

      @Override
      public long read() {
        // Read lazily so the engine is only needed once a cursor is created. Without an
        // initialDelay, the base is the model start date in calendar mode and 0 otherwise.
        Long startDate = initialDelay;
        if (startDate == null) {
          startDate = calendarType
              ? getEngine().timeToDateInMillis(0)
              : Long.valueOf(0);
        }
        return alignToPeriod(
            startDate, calendarType, cycleLength, timeUnits
        );
      }
    };

    buildIntervals(valueAfterLast, starts, ends, values, glue, exception);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // public interface
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns time unit this schedule is linked to.
   *
   * @return this schedule's time units
   */
  public long getTimeUnits() {
    return timeUnits;
  }

  /**
   * Returns timeout to next value change from the current time. (<i>Manual run-time service</i>)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeoutToNextValue() {
    return getTimeOfNextValue() - getEngine().time();
  }

  /**
   * Returns timeout to next value change from the given time point. (<i>Manual run-time service</i>)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeoutToNextValue(double time) {
    return getTimeOfNextValue(time) - time;
  }

  /**
   * Returns timeout to next value change from the given time point. (<i>Manual run-time service</i>)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeoutToNextValue(Date date) {
    if (date == null) {
      return Double.NaN;
    }
    return getTimeOfNextValue(date) - getEngine().dateToTime(date);
  }

  /**
   * Returns time of the next change in the schedule from the current model time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfNextValue() {
    return getTimeOfNextValue(getEngine().time());
  }

  /**
   * Returns time of the next change in the schedule from a given time of the model. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfNextValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return Double.NaN;
    }
    return nextTime(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns time of the next change in the schedule from a given time of the model. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfNextValue(Date date) {
    if (date == null) {
      return Double.NaN;
    }
    return nextTime(date.getTime());
  }

  /**
   * Returns date-time of the next change in the schedule from the current date-time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  public Date getDateOfNextValue() {
    return getDateOfNextValue(getEngine().time());
  }

  /**
   * Returns date-time of the next change in the schedule from the specified point in time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  public Date getDateOfNextValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return null;
    }
    return nextDate(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns date-time of the next change in the schedule from the specified point in time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the upper bound for such a point.
   */
  public Date getDateOfNextValue(Date date) {
    if (date == null) {
      return null;
    }
    return nextDate(date.getTime());
  }

  /**
   * Returns schedule value ahead of current schedule value. (<i>Manual run-time service</i>)
   */
  public V getNextValue() {
    return getNextValue(getEngine().time());
  }

  /**
   * Returns schedule value ahead of this schedule value, probing it from a given point in time. (<i>Manual run-time service</i>)
   */
  public V getNextValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return null;
    }
    return getNextValueAt(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns schedule value ahead of this schedule value, probing it from a given point in time. (<i>Manual run-time service</i>)
   */
  public V getNextValue(double time, TimeUnits unit) {
    return getNextValue(toModelTime(time, unit));
  }

  /**
   * Returns schedule value ahead of this schedule value, probing it from a given date. (<i>Manual run-time service</i>)
   */
  public V getNextValue(Date date) {
    if (date == null) {
      return null;
    }
    return getNextValueAt(date.getTime());
  }

  /**
   * Returns time of the most recent change in the schedule from the current model time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfValue() {
    return getTimeOfValue(getEngine().time());
  }

  /**
   * Returns time of the most recent change in the schedule from a given point in time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return Double.NaN;
    }
    return startTime(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns time of the most recent change in the schedule from a given time of the model. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeOfValue(Date date) {
    if (date == null) {
      return Double.NaN;
    }
    return startTime(date.getTime());
  }

  /**
   * Returns date-time of the most recent change in the schedule from the current model date-time. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  public Date getDateOfValue() {
    return getDateOfValue(getEngine().time());
  }

  /**
   * Returns date-time of the most recent change in the schedule from a given time of the model. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  public Date getDateOfValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return null;
    }
    return startDate(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns date-time of the most recent change in the schedule from a given date of the model. (<i>Manual run-time service</i>)
   * <p>
   * Time points with identical values belonging to adjacent intervals are treated as schedule value changes, that is, the result of this method doesn't generally
   * point to a time when state of the {@link #getValue()} flag changes, but should be treated as the lower bound for such a point.
   */
  public Date getDateOfValue(Date date) {
    if (date == null) {
      return null;
    }
    return startDate(date.getTime());
  }

  /**
   * Returns the current value of the schedule. (<i>Manual run-time service</i>)
   */
  public V getValue() {
    return getValue(getEngine().time());
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public Optional<V> getValue_xjal(double time, boolean compute) {
    // An infinite or NaN time gives null, not an empty Optional. With compute false, an
    // unevaluated function value gives an empty Optional.
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return null;
    }
    return getCursor().getEntry(
        getEngine().timeToDateInMillis(time)
    ).value.getOptional(compute);
  }

  /**
   * Returns the value of the schedule at a given point in time. (<i>Manual run-time service</i>)
   */
  public V getValue(double time) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return null;
    }
    return getValueAt(getEngine().timeToDateInMillis(time));
  }

  /**
   * Returns the value of the schedule at a given point in time. (<i>Manual run-time service</i>)
   */
  public V getValue(double time, TimeUnits unit) {
    return getValue(toModelTime(time, unit));
  }

  /**
   * Returns the value of the schedule at a given date. (<i>Manual run-time service</i>)
   */
  public V getValue(Date date) {
    if (date == null) {
      return null;
    }
    return getValueAt(date.getTime());
  }

  ////////////////////////////////////////////////////////////////////////////////
  // toString()
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public String toString() {
    // Debug output
    Date start = getDateOfValue();
    Date next = getDateOfNextValue();

    // The next value is shown only if already computed, so printing does not evaluate its
    // function.
    LazyValue nextHolder = getNextValueHolder(getEngine().dateInMillis());
    String result = SharedUtils.formatSafe(
        Messages.SCHEDULE_DESCRIPTION,
        periodCount,
        unitName(timeUnits),
        valueToString(getValue()),
        getTimeOfValue(),
        start != null
            ? Utilities.formatDayOfWeek(Utilities.getDayOfWeek(start), false)
            : "-",
        start != null
            ? Utilities.format(start)
            : "-",
        next != null
            ? (nextHolder.isComputed() ? valueToString(nextHolder.getOptional(false).orElse(null)) : Messages.VALUE_NOT_COMPUTED)
            : "-"
    );

    if (next != null) {
      result =
          result + SharedUtils.formatSafe(
              Messages.NEXT_CHANGE_DESCRIPTION,
              getTimeoutToNextValue(),
              Utilities.formatDayOfWeek(Utilities.getDayOfWeek(next), false),
              Utilities.format(next)
          );
    }

    return result;
  }

  static String valueToString(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value ? Messages.BOOLEAN_TRUE : Messages.BOOLEAN_FALSE;
    } else if (value instanceof Double) {
      return Utilities.format((Double) value);
    } else if (value instanceof Integer) {
      return Utilities.format((Integer) value);
    } else {
      return String.valueOf(value);
    }
  }

  private String formatDateTime(long dateTimeInMillis) {
    if (dateTimeInMillis == Long.MIN_VALUE) {
      return "-";
    }
    Date date = new Date(dateTimeInMillis);
    return String.format(
        "%s, %s",
        Utilities.formatDayOfWeek(Utilities.getDayOfWeek(date), false),
        Utilities.format(date)
    );
  }

  /**
   * Calendar mode steps periods with Calendar.add, so only week and day units, 604800000 and
   * 86400000 ms, are accepted.
   */
  private void setCalendarField(long timeUnits) {

    if (timeUnits == 604800000L) {
      calendarField = Calendar.WEEK_OF_YEAR;
    } else if (timeUnits == 86400000L) {
      calendarField = Calendar.DAY_OF_MONTH;
    } else {
      throw new RuntimeException(SharedUtils.formatSafe(Messages.UNSUPPORTED_CALENDAR_TIME_UNIT,
          timeUnits, unitName(timeUnits)
      ));
    }
  }

  /**
   * In calendar mode this drops the time of day and, for weekly units, moves to firstDayOfWeek in
   * the same week. Otherwise it rounds baseTime down to a multiple of timeUnits and adds that to
   * the model start date: 2500 with 1000 ms units adds 2000.
   */
  private long alignToPeriod(
      long baseTime,
      boolean calendarType,
      long cycleLength,
      long timeUnits
  ) {
    long result;
    if (calendarType) {
      Calendar c = newCalendar();
      c.setTimeInMillis(baseTime);
      UtilitiesCommon.dropTime(c);
      if (timeUnits == 604800000L) {
        c.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
      } else if (timeUnits == 86400000L) {
        // whole days need no further adjustment
      } else {
        throw new RuntimeException(SharedUtils.formatSafe(Messages.UNSUPPORTED_CALENDAR_TIME_UNIT,
            this.timeUnits, unitName(this.timeUnits)
        ));
      }
      result = c.getTimeInMillis();
    } else {

      result = getEngine().timeToDateInMillis(0);
      long time0 = baseTime;
      // Java's % rounds negative values toward zero, so -2500 gives -2000.
      long relativeTime = time0 - time0 % timeUnits;
      result += relativeTime;
    }

    return result;
  }

  private void buildIntervals(
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      boolean glue,
      boolean[] exception
  ) {
    int rules = exception != null ? exception.length : 0;
    // starts and values hold the regular entries followed by the exception entries, and exception
    // flags describe the last rules entries. ends is null for moments only, matches starts, or
    // holds only the exception ends. Three moments and two exceptions give starts and values of
    // length 5 and ends of length 2.
    if (starts == null
        || values == null
        || ends != null
        && ends.length != starts.length
        && !(rules != 0 && ends.length == rules)
        || starts.length != values.length
        || rules > starts.length
    ) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(
          Messages.ARRAY_LENGTHS_MISMATCH,
          starts != null ? Integer.valueOf(starts.length) : "<null>",
          ends != null ? Integer.valueOf(ends.length) : "<null>",
          values != null ? Integer.valueOf(values.length) : "<null>",
          exception != null ? Integer.valueOf(exception.length) : "<null>"
      ));
    }

    // Build intervals
    int count = starts.length - rules;
    // ends longer than the rules means the regular entries are intervals. With only exceptions,
    // offsets stay null and the periodic part is the single default value.
    if (ends != null && ends.length > rules) {
      wrapIntervals(valueAfterLast, starts, ends, values, count, glue);
    } else if (starts.length == rules) {
      offsets = null;
      this.values = new Object[]{valueAfterLast};
    } else {
      buildMoments(starts, values, count, glue);
    }

    if (rules > 0) {
      buildRules(starts, ends, values, exception);
    } else {
      ruleCount = 0;
      this.starts = this.ends = new long[0];
      ruleValues = new Object[0];
    }
  }

  /**
   * Turns interval bounds, which are offsets inside one period, into a sorted list of change
   * offsets with their values. Gaps between intervals get valueAfterLast. The value before the
   * first offset is the last value of the previous period.
   */
  private void wrapIntervals(
      V valueAfterLast,
      long[] starts,
      long[] ends,
      Object[] values,
      int count,
      boolean glue
  ) {
    // Add intervals to a sorted list
    List<Interval> entries = new ArrayList<>(count);
    boolean wrapped = false;
    long start = 0;
    long end = 0;
    boolean doSort = !glue;
    for (int i = 0; i < count; i++) {
      start = starts[i];
      end = ends[i];
      if (start < 0 || end < 0) {
        throw new RuntimeException(SharedUtils.formatSafe(Messages.NEGATIVE_INTERVAL_BOUND, start, end));
      }
      // start must lie inside the period, while end may equal the period length; an end of 0 with
      // a non-zero start means the period end.
      if (start >= this.cycleLength || end > this.cycleLength) {
        throw new RuntimeException(SharedUtils.formatSafe(
            Messages.INTERVAL_OUTSIDE_PERIOD,
            getNameForWarning(),
            start, formatTime(start),
            end, formatTime(end)
        ));
      }
      // Non-empty interval boundaries get shifted to the end of period, except for
      // the very start
      if (start != 0 && end == 0) {
        end = this.cycleLength;
      }
      if (start == 0 || end == this.cycleLength) {
        wrapped = false;
      }

      if (end < start) {
        // span through end of period, wrap around
        wrapped = true;
        // With a 24 h period, 22:00 to 02:00 becomes [0, 02:00) and [22:00, 24:00), both with the
        // same value.
        insertInterval(
            entries,
            new Interval(0, end, values[i]),
            doSort
        );
        end = this.cycleLength;
      }

      insertInterval(
          entries,
          new Interval(start, end, values[i]),
          doSort
      );
    }

    // Example: one interval [08:00, 24:00) with value A in a 24 h period gives offset 08:00 for A
    // and 24:00 for valueAfterLast, since the next start is the first one plus a period, 32:00.
    // The branch below moves 24:00 to the front as 0, giving offsets [0, 08:00] with values
    // [valueAfterLast, A].
    List<Long> offsets = new ArrayList<>();
    List<Object> values2 = new ArrayList<>();

    for (int i = 0; i < entries.size(); i++) {
      Interval entry = entries.get(i);
      if (entry.start != entry.end) {
        offsets.add(entry.start);
        values2.add(entry.value);
      }

      long next;
      if (i + 1 < entries.size()) {
        Interval nextEntry = entries.get(i + 1);
        next = nextEntry.start;
      } else {
        Interval firstEntry = entries.get(0);
        next = firstEntry.start + this.cycleLength;
      }

      if (entry.end != next) {
        offsets.add(entry.end);
        values2.add(valueAfterLast);
      }
    }

    // A wrapping interval's piece from 0 continues the piece that ends the period, so the offset
    // at 0 is dropped and the value before the first offset comes from the last one. The flag is
    // set by a wrapping interval and cleared by one starting at 0 or ending at the period end, so
    // the last such interval decides.
    if (wrapped) {
      offsets.remove(0);
      values2.remove(0);
    } else if (!offsets.isEmpty() && offsets.get(offsets.size() - 1) == this.cycleLength) {
      // Move a change at the end of the period to a negative
      // start offset
      offsets.add(0, offsets.remove(offsets.size() - 1) - this.cycleLength);
      values2.add(0, values2.remove(offsets.size() - 1));
    }

    // Store the offsets as an array
    this.offsets = new long[offsets.size()];
    for (int i = 0; i < this.offsets.length; i++) {
      this.offsets[i] = offsets.get(i);
    }
    this.values = values2.toArray();
  }

  /**
   * Calendar mode prints weeks, days and hh:mm of an offset. 8 d 5 h 7 min with week units prints
   * 1 week, 1 day and 05:07. Other modes print a count of time units.
   */
  private String formatTime(long millis) {
    if (this.calendarType) {
      long minutes = millis / 60000L;
      int minute = (int) (minutes % 60);
      long hours = minutes / 60;
      int hour = (int) (hours % 24);
      long days = hours / 24;
      int day = (int) (timeUnits != 604800000L ? days : days % 7);

      StringBuilder stringBuilder = new StringBuilder();
      if (timeUnits == 604800000L) {
        stringBuilder.append((int) (days / 7)).append(Messages.WEEK_SUFFIX);
      }

      stringBuilder.append(day).append(Messages.DAY_SUFFIX);
      if (hour < 10) {
        stringBuilder.append('0');
      }
      stringBuilder.append(hour).append(':');
      if (minute < 10) {
        stringBuilder.append('0');
      }
      stringBuilder.append(minute);
      return stringBuilder.toString();
    } else {
      return (millis / timeUnits) + " " + unitName(timeUnits);
    }
  }

  /**
   * Only exact lengths match. A month is taken as 30 days and a year as 365 days; any other length
   * is a custom unit.
   */
  private static String unitName(long unit) {
    if (unit == 3600000L) {
      return Messages.HOUR_UNIT;
    } else if (unit == 86400000L) {
      return Messages.DAY_UNIT;
    } else if (unit == 60000L) {
      return Messages.MINUTE_UNIT;
    } else if (unit == 604800000L) {
      return Messages.WEEK_UNIT;
    } else if (unit == 2592000000L) {
      return Messages.MONTH_UNIT;
    } else if (unit == 31536000000L) {
      return Messages.YEAR_UNIT;
    } else if (unit == 1000L) {
      return Messages.SECOND_UNIT;
    } else if (unit == 1) {
      return Messages.MILLISECOND_UNIT;
    }

    return Messages.CUSTOM_UNIT;
  }

  /**
   * Moments are reduced modulo the period and sorted; each value holds from its moment until the
   * next one, wrapping into the next period.
   */
  private void buildMoments(
      long[] moments,
      Object[] values,
      int count,
      boolean glue
  ) {
    // Add intervals to a sorted list
    List<Interval> entries = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      long moment = moments[i];
      if (moment < 0) {
        throw new RuntimeException(SharedUtils.formatSafe(Messages.NEGATIVE_MOMENT, moment));
      }
      moment = moment % this.cycleLength;
      entries.add(new Interval(moment, 0, values[i]));
    }
    Collections.sort(entries);

    // Glue moments
    Interval lastInterval = entries.get(entries.size() - 1);
    for (Iterator<Interval> iterator = entries.iterator(); iterator.hasNext(); ) {
      Interval entry = iterator.next();
      if (entry != lastInterval
          && (entry.start == lastInterval.start
          || glue && Objects.equals(entry.value, lastInterval.value))
      ) {
        iterator.remove();
      } else {
        lastInterval = entry;
      }
    }

    // Store the offsets and values as arrays
    this.offsets = new long[entries.size()];
    this.values = new Object[this.offsets.length];
    for (int i = 0; i < this.offsets.length; i++) {
      Interval entry = entries.get(i);
      this.offsets[i] = entry.start;
      this.values[i] = entry.value;
    }
  }

  /**
   * Splits the exception entries into one-off intervals with absolute dates and recurring ones
   * moved to baseYear. Both lists stay sorted and non-overlapping, and a later entry overrides an
   * earlier one where they overlap. Afterwards starts, ends and ruleValues hold the ruleCount
   * one-off intervals, then the recurring ones.
   */
  private void buildRules(long[] starts, long[] ends, Object[] values, boolean[] exception) {
    Calendar calendar = newCalendar();
    int offset = starts.length - exception.length;
    int rules = exception.length;
    List<Interval> recurring = new ArrayList<>(rules);
    List<Interval> overrides = new ArrayList<>(rules);
    Set<Integer> years = new HashSet<>();

    crossesYear = false;
    // ends either lines up with starts or holds only the exception ends, so its index starts at
    // offset or at 0.
    for (int i = offset, e = ends.length > exception.length ? offset : 0, r = 0;
         i < starts.length; i++, e++, r++) {
      long start = starts[i];
      long end = ends[e];
      if (start > end) {
        throw new RuntimeException(SharedUtils.formatSafe(
            Messages.EXCEPTION_START_AFTER_END,
            Utilities.format(new Date(start)), Utilities.format(new Date(end))
        ));
      }

      if (exception[r]) {
        // Recurrent interval
        long start0;
        long end0;
        boolean endIsYearEnd = false;

        // Shift the interval's year to baseYear and store it
        int shift = baseYear - getYear(calendar, start);
        start0 = withYear(calendar, start, baseYear);
        end0 = withYear(calendar, end, getYear(calendar, end) + shift);

        if (start0 == baseYearStart || end0 == baseYearEnd) {
          crossesYear = false;
        }

        if (end0 > baseYearEnd) {
          // If interval too long for the base year - store the end of base year...
          if (start0 != baseYearStart) {
            // ...and store its continuation from the start of the base year as well
            crossesYear = true;
            // The head piece runs from 1 January of the base year to the end's date, capped at one
            // year after the start; the example above gives 1 January to 10 January 2008.
            long start1 = start0;
            long end1 = Math.min(
                end0,
                withYear(calendar, start1, baseYear + 1)
            );
            end1 = withYear(calendar, end1, baseYear);
            insertInterval(recurring, new Interval(baseYearStart, end1, values[i]), true);
            // A recurring rule given after one-off rules wins over them. In every year already
            // used by an earlier one-off rule, the covered part is cut out of the one-off list.
            // One-off rules given later are not affected.
            for (Integer year : years) {
              insertOverriding(overrides, new Interval(
                  withYear(calendar, baseYearStart, year),
                  withYear(calendar, end1, year),
                  null
              ));
            }

          }

          // The tail piece is stored as ending at 1 January of the year after baseYear.
          end0 = baseYearEnd;
          endIsYearEnd = true;
        } else if (end0 == baseYearEnd) {
          endIsYearEnd = true;
        }

        insertInterval(recurring, new Interval(start0, end0, values[i]), true);

        for (Integer year : years) {
          insertOverriding(overrides, new Interval(
              withYear(calendar, start0, year),
              withYear(calendar, end0, year + (endIsYearEnd ? 1 : 0)),
              null
          ));
        }
      } else {
        // Non-recurrent interval
        int startYear = getYear(calendar, start);
        int endYear = getYear(calendar, end);
        // Every year the one-off interval touches is recorded so later recurring rules can cut it
        // in those years.
        for (int y = startYear; y <= endYear; y++) {
          years.add(y);
        }

        insertInterval(overrides, new Interval(start, end, values[i]), true);
      }
    }

    // Set up rule data storage
    this.ruleCount = overrides.size();
    this.starts = new long[this.ruleCount + recurring.size()];
    this.ends = new long[this.starts.length];
    this.ruleValues = new Object[this.starts.length];
    int i = 0;
    for (Interval interval : overrides) {
      this.starts[i] = interval.start;
      this.ends[i] = interval.end;
      this.ruleValues[i] = interval.value;
      i++;
    }
    for (Interval interval : recurring) {
      this.starts[i] = interval.start;
      this.ends[i] = interval.end;
      this.ruleValues[i] = interval.value;
      i++;
    }
  }

  private static long withYear(Calendar calendar, long dateTime, int year) {
    calendar.setTimeInMillis(dateTime);
    calendar.set(Calendar.YEAR, year);
    return calendar.getTimeInMillis();
  }

  private static int getYear(Calendar calendar, long dateTime) {
    calendar.setTimeInMillis(dateTime);
    return calendar.get(Calendar.YEAR);
  }

  /**
   * Keeps entries sorted by start and non-overlapping. The new entry wins over the parts of
   * existing entries it covers, which are trimmed, split or removed. With doSort false, an overlap
   * with an equal value merges into one entry instead. A zero-length entry is dropped when an
   * entry already starts at its time.
   */
  private void insertInterval(List<Interval> entries, Interval newEntry, boolean doSort) {
    int target = Collections.binarySearch(entries, newEntry);
    if (target >= 0) {
      if (newEntry.isEmpty()) {
        return;
      }

      for (; target < entries.size(); ) {
        Interval t = entries.get(target);
        if (newEntry.end < t.end) {
          if (doSort || !Objects.equals(newEntry.value, t.value)) {
            entries.set(target, new Interval(newEntry.end, t.end, t.value));
            entries.add(target, newEntry);
          }
          return;
        }
        entries.remove(target);
      }
      entries.add(newEntry);
      return;
    }

    int insertionPoint = -target - 1;
    if (insertionPoint > 0) {
      Interval previous = entries.get(insertionPoint - 1);
      // The previous entry reaches into the new one: it is cut, or with doSort false and an equal
      // value, absorbed into the new entry.
      if (previous.end > newEntry.start) {
        if (doSort || !Objects.equals(newEntry.value, previous.value)) {
          splitPrevious(entries, newEntry, insertionPoint, previous);
        } else if (!newEntry.isEmpty()) {
          entries.remove(insertionPoint - 1);
          insertionPoint--;
          newEntry = new Interval(
              previous.start,
              Math.max(previous.end, newEntry.end),
              newEntry.value
          );
        }
      }
    }
    for (; insertionPoint < entries.size(); ) {
      Interval t = entries.get(insertionPoint);
      // A zero-length entry touching the start of the next entry is dropped. Entries the new one
      // covers completely are removed by this loop.
      if (newEntry.end <= t.start) {
        if (newEntry.end < t.start || !newEntry.isEmpty()) {
          entries.add(insertionPoint, newEntry);
        }
        return;
      }
      if (newEntry.end < t.end) {
        if (doSort || !Objects.equals(newEntry.value, t.value)) {
          entries.set(insertionPoint, new Interval(newEntry.end, t.end, t.value));
          entries.add(insertionPoint, newEntry);
        } else {
          entries.set(insertionPoint, new Interval(newEntry.start, t.end, newEntry.value));
        }
        return;
      }
      entries.remove(insertionPoint);
    }
    entries.add(newEntry);
  }

  /**
   * Cuts previous to end at the new start and keeps its part after the new end as a separate
   * entry. Previous [0, 10) with new [4, 6) leaves [0, 4) and [6, 10) around the new entry.
   */
  private static void splitPrevious(
      List<Interval> entries,
      Interval newEntry,
      int insertionPoint,
      Interval previous
  ) {
    entries.set(
        insertionPoint - 1,
        new Interval(previous.start, newEntry.start, previous.value)
    );
    if (newEntry.end < previous.end) {
      entries.add(
          insertionPoint,
          new Interval(newEntry.end, previous.end, previous.value)
      );
    }
  }

  /**
   * Cuts the span of newEntry out of entries without adding newEntry. The entry before is trimmed
   * or split, covered entries are removed, and the next one is trimmed to start at newEntry's end.
   * An empty span only splits the entry around it.
   */
  private void insertOverriding(List<Interval> entries, Interval newEntry) {
    int target = Collections.binarySearch(entries, newEntry);
    if (target < 0) {
      target = -target - 1;
    }

    if (target > 0) {
      Interval t = entries.get(target - 1);
      if (t.end > newEntry.start) {
        splitPrevious(entries, newEntry, target, t);
      }
    }
    if (newEntry.isEmpty()) {
      return;
    }

    for (; target < entries.size(); ) {
      Interval t = entries.get(target);
      if (t.end <= newEntry.end) {
        entries.remove(target);
      } else {
        if (t.start < newEntry.end) {
          entries.set(target, new Interval(newEntry.end, t.end, t.value));
        }
        break;
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // privates
  ////////////////////////////////////////////////////////////////////////////////

  private Engine getEngine() {
    return owner.getEngine();
  }

  private static int getZoneOffset(Calendar calendar) {
    return calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
  }

  /**
   * Moves the calendar by whole days to the last day boundary not after dateTime and returns the
   * number of days moved. The estimate from 24-hour days is kept when the remainder lies in [0, 22
   * h), that is below 79200000 ms. Otherwise, near days of 23 or 25 hours, the loops step one day
   * at a time.
   */
  private static int advanceDaysTo(Calendar calendar, long dateTime) {
    int days = (int) Math.floor(
        (dateTime - calendar.getTimeInMillis()) / 1d / 86400000L
    );
    calendar.add(Calendar.DAY_OF_MONTH, days);
    long difference = dateTime - calendar.getTimeInMillis();
    if (difference < 0 || difference >= 79200000L) {
      while (calendar.getTimeInMillis() < dateTime) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        days++;
      }
      while (calendar.getTimeInMillis() > dateTime) {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        days--;
      }
      return days;
    }
    return days;
  }

  private long getIntervalEnd(long dateTime) {
    return getCursor().getEntry(dateTime).end;
  }

  private Date nextDate(long dateTime) {
    long time = getIntervalEnd(dateTime);
    return time != Long.MAX_VALUE ? new Date(time) : null;
  }

  private double nextTime(long dateTime) {
    long time = getIntervalEnd(dateTime);
    // An end of Long.MAX_VALUE means the value never changes again.
    return time != Long.MAX_VALUE
        ? getEngine().dateInMillisToTime(time)
        : Double.POSITIVE_INFINITY;
  }

  private LazyValue getNextValueHolder(long dateTime) {
    return getCursor().getEntry(dateTime).nextValue;
  }

  private V getNextValueAt(long dateTime) {
    ScheduleEntry entry = getCursor().getEntry(dateTime);
    if (!entry.nextValue.computed) {
      ErrorReporter.warning(owner, Messages.NEXT_VALUE_NOT_COMPUTED_WARNING,
          new Object[]{getNameForWarning(), formatDateTime(entry.end)});
    }
    V result = entry.nextValue.get();
    // Resetting a cached entry's next value makes the following read evaluate a function value
    // again. Plain values are kept, because reset returns early without an initializer.
    if (entry.cached) {
      entry.nextValue.reset();
    }
    return result;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Starts:
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private long getIntervalStart(long dateTime) {
    return getCursor().getEntry(dateTime).start;
  }

  private Date startDate(long dateTime) {
    long time = getIntervalStart(dateTime);
    return time != Long.MIN_VALUE ? new Date(time) : null;
  }

  private double startTime(long dateTime) {
    long time = getIntervalStart(dateTime);
    // A start of Long.MIN_VALUE means the value has held since the beginning.
    return time != Long.MIN_VALUE
        ? getEngine().dateInMillisToTime(time)
        : Double.NEGATIVE_INFINITY;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Values:
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private V getValueAt(long dateTime) {
    ScheduleEntry entry = getCursor().getEntry(dateTime);
    // A warning is given when a function value is evaluated outside the cached entry; get still
    // computes it.
    if (!entry.cached && !entry.value.computed) {
      ErrorReporter.warning(
          owner,
          Messages.VALUE_NOT_COMPUTED_WARNING,
          new Object[]{
              getNameForWarning(),
              formatDateTime(entry.start),
              formatDateTime(entry.end)
          }
      );
    }
    return entry.value.get();
  }

  /**
   * Moves the calendar back to the first minute that still has its current zone offset, the minute
   * right after the last DST switch. It steps by hours, then by minutes, and only stops when the
   * offset changes, so it is called only after a switch has been detected. Seconds and
   * milliseconds are zeroed first.
   */
  private static void truncateToMinute(Calendar calendar) {
    int offset = getZoneOffset(calendar);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    do {
      calendar.add(Calendar.HOUR_OF_DAY, -1);
    } while (getZoneOffset(calendar) == offset);
    calendar.add(Calendar.HOUR_OF_DAY, 1);
    do {
      calendar.add(Calendar.MINUTE, -1);
    } while (getZoneOffset(calendar) == offset);
    calendar.add(Calendar.MINUTE, 1);
  }

  /**
   * Tests whether the calendar shows the nominal hour and minute of a time-of-day offset. It fails
   * when the offset fell into a skipped DST hour and the calendar shifted it: 02:30 on a day whose
   * clocks jump from 02:00 to 03:00 reads 03:30.
   */
  private static boolean isAtMinute(Calendar calendar, long time) {
    long minutes = time / 60000L;
    int minute = (int) (minutes % 60);
    int hour = (int) ((minutes / 60) % 24);

    return calendar.get(Calendar.HOUR_OF_DAY) == hour
        && calendar.get(Calendar.MINUTE) == minute;
  }

  /**
   * Adds the whole days of the offset to a calendar that must sit at a period start, then sets the
   * time fields. Returns the zone offset taken before the time is set, so callers can see a DST
   * switch between the day's start and that time. For 117000000 ms it adds one day and sets
   * 08:30:00.000.
   */
  private static int setTimeOfDay(Calendar calendar, long day) {
    calendar.add(Calendar.DAY_OF_MONTH, (int) (day / 86400000L));
    int offset = getZoneOffset(calendar);

    calendar.set(Calendar.MILLISECOND, (int) (day % 1000));
    long temp = day / 1000;
    calendar.set(Calendar.SECOND, (int) (temp % 60));
    temp /= 60;
    calendar.set(Calendar.MINUTE, (int) (temp % 60));
    calendar.set(Calendar.HOUR, (int) ((temp / 60) % 24));

    return offset;
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public Set<V> getDistinctValues_xjal() {
    // Holds the values as stored, including the default and function objects, which are not
    // evaluated.
    Set<V> result = new HashSet<>();
    for (Object value : values) {
      //noinspection unchecked
      result.add((V) value);
    }
    for (Object value : ruleValues) {
      //noinspection unchecked
      result.add((V) value);
    }
    return result;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object owner) {
    if (owner instanceof Utilities) {
      this.owner = (Utilities) owner;
    }
  }

  /**
   * cursorHolder is transient and must be rebuilt after deserialization; the owner is restored
   * separately through restoreOwner.
   */
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    initCursorHolder();
  }

  /**
   * Week and day numbers count from 1, with 0 treated as 1. dayOfWeek uses Calendar constants, so
   * Sunday (1) adds no days. Week 2, Tuesday (3), 08:30:00 gives 604800000 + 172800000 + 30600000
   * = 808200000.
   */
  private static long toMillis(
      int week,
      int dayOfWeek,
      int hour,
      int minute,
      int second
  ) {
    long time = 0;

    if (week != 0) {
      time += (week - 1) * 604800000L;
    }
    if (dayOfWeek != 0) {
      time += (dayOfWeek - 1) * 86400000L;
    }
    if (hour != 0) {
      time += hour * 3600000L;
    }
    if (minute != 0) {
      time += minute * 60000L;
    }
    if (second != 0) {
      time += second * 1000L;
    }

    return time;
  }

  protected double toModelTime(double time, TimeUnits unit) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return time;
    }
    return owner.toModelTime(time, unit);
  }

  protected double toTimeUnits(double time, TimeUnits unit) {
    if (Double.isInfinite(time) || Double.isNaN(time)) {
      return time;
    }
    return owner.toTimeUnits(time, unit);
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public String getNameForWarning() {
    return name == null ? "" : name;
  }

  private interface ClockSource extends Serializable {

    long read();

  }

  /**
   * Thread-local holder of cursor instances.
   */
  private class CursorThreadLocal extends ThreadLocal<Cursor> {

    protected Cursor createCursor() {
      return new Cursor();
    }

    @Override
    protected Cursor initialValue() {
      return createCursor();
    }

  }

  /**
   * A cursor keeps the lookup state of one thread (or of the schedule in single cursor mode).
   */
  private class Cursor implements Serializable {

    private static final long serialVersionUID = -3308115396796191810L;

    private long baseTime;

    private final Calendar calendar;

    private ScheduleEntry cachedEntry;

    /**
     * Initializes the cursor from scratch.
     */
    public Cursor() {
      // The clock is read once, when the cursor is created. The default clock throws until the
      // schedule is configured.
      baseTime = clock.read();
      calendar = newCalendar();
    }

    /**
     * Looks up or returns a schedule entry for the specified date/time.
     */
    private ScheduleEntry getEntry(long dateTime) {
      // The cache is dropped as soon as model time leaves the cached entry, even if dateTime is
      // still inside it.
      if (!isCached(cachedEntry)) {
        cachedEntry = null;
      }

      // Serve repeated requests from cache
      if (cachedEntry != null
          && dateTime >= cachedEntry.start
          && dateTime < cachedEntry.end) {
        return cachedEntry;
      }

      ScheduleEntry entry = computeEntry(dateTime, true);
      // Only an entry holding the current model time is cached; lookups at other times are
      // computed on each call.
      if (isCached(entry)) {
        entry.cached = true;
        cachedEntry = entry;
      }
      return entry;
    }

    private boolean isCached(ScheduleEntry entry) {
      long dateTime = getEngine().dateInMillis();
      return entry != null && dateTime >= entry.start && dateTime < entry.end;
    }

    /**
     * Resolves dateTime in three layers. First come the one-off exception rules, held in the first
     * ruleCount slots of starts and ends. Then come the recurring rules, stored in the base year.
     * Last are the periodic offsets. A hit in an earlier layer returns at once; otherwise the
     * periodic entry is clamped so it never overlaps a rule interval. With computeValue false only
     * entry.value is set, which is all a caller needs to learn a next value.
     */
    private ScheduleEntry computeEntry(long dateTime, boolean computeValue) {
      // Find this or the next rule interval's index
      ScheduleEntry entry = new ScheduleEntry();
      int position = -1;
      if (ruleCount > 0) {
        // One-off rules are sorted and do not overlap, so the only candidate is the rule starting
        // at dateTime or the one just before the insertion point.
        int index = Arrays.binarySearch(starts, 0, ruleCount, dateTime);
        if (index >= 0) {
          // A zero-length rule holds no value; the search goes on just after it.
          if (starts[index] != ends[index]) {
            if (computeValue) {
              fillFromRule(index, entry);
            }
            entry.value = holderAt(ruleValues, index);
            return entry;
          }
          position = index + 1;
        } else {
          position = -index - 1;
          if (position > 0) {
            index = position - 1;
            if (dateTime >= starts[index] && dateTime < ends[index]) {
              if (computeValue) {
                fillFromRule(index, entry);
              }
              entry.value = holderAt(ruleValues, index);
              return entry;
            }
          }
        }
      }

      // Locate a recurring rule interval for dateTime's year
      int rPosition = -1;
      if (starts.length > ruleCount) {
        // Recurring rules are stored in the base year, so dateTime is moved to that year with the
        // same month, day and time before the search.
        long baseDateTime = withYear(calendar, dateTime, baseYear);
        int index = Arrays.binarySearch(
            starts,
            ruleCount,
            starts.length,
            baseDateTime
        );
        // Searched from ruleCount, a hit returns an index at or after ruleCount and a miss a
        // negative insertion point.
        if (index >= ruleCount) {
          if (starts[index] != ends[index]) {
            if (computeValue) {
              fillFromIntervals(
                  index, getYear(calendar, dateTime), position, entry
              );
            }
            entry.value = holderAt(ruleValues, index);
            return entry;
          }
          rPosition = index + 1;
        } else {
          rPosition = -index - 1;
          if (rPosition > ruleCount) {
            index = rPosition - 1;
            if (baseDateTime >= starts[index] && baseDateTime < ends[index]) {
              if (computeValue) {
                fillFromIntervals(
                    index, getYear(calendar, dateTime), position, entry
                );
              }
              entry.value = holderAt(ruleValues, index);
              return entry;
            }
          }
        }
      }

      if (offsets != null) {
        int index = indexAt(dateTime);
        if (calendarType) {
          calendar.setTimeInMillis(dateTime);
          int offset = getZoneOffset(calendar);

          // The DST handling below may move baseTime a period back or forward through
          // previousIndex and nextIndex. It is restored afterwards so the end time is computed
          // from the period chosen by indexAt.
          long lastTime = baseTime;
          // Start value is the latest one not after dateTime:
          calendar.setTimeInMillis(baseTime);
          // index points at the offset after dateTime, so the interval holding dateTime starts at
          // the offset before it, possibly in the previous period.
          int startIndex = previousIndex(index);
          int offsetHere = setTimeOfDay(calendar, offsets[startIndex]);
          int offsetThere = getZoneOffset(calendar);
          long t3 = calendar.getTimeInMillis();
          // setTimeOfDay returns the zone offset at the day's start; comparing it with the offset
          // after the time is set shows whether a DST switch lies in between. When clocks were set
          // back, the wall time may land after dateTime, so earlier offsets are tried until one is
          // not after it.
          if (offsetHere > offsetThere) {
            // DST ends around startTime
            while (t3 > dateTime) {
              calendar.setTimeInMillis(baseTime);
              startIndex = previousIndex(startIndex);
              setTimeOfDay(calendar, offsets[startIndex]);
              t3 = calendar.getTimeInMillis();
            }
          } else if (offsetHere < offsetThere
              && !isAtMinute(calendar, offsets[startIndex])) {
            // DST starts around/after startTime
            while (true) {
              calendar.setTimeInMillis(baseTime);
              startIndex = nextIndex(startIndex);
              setTimeOfDay(calendar, offsets[startIndex]);
              if (isAtMinute(calendar, offsets[startIndex])) {
                break;
              }
            }
            // When clocks were set forward, offsets falling in the skipped hour are shifted by the
            // calendar, so offsets are skipped until one keeps its wall time. If the start moved,
            // truncateToMinute yields the moment of the switch.
            long untruncated = calendar.getTimeInMillis();
            truncateToMinute(calendar);
            t3 = calendar.getTimeInMillis();
            if (untruncated != t3) {
              // The truncated time belongs to the previous interval
              startIndex = previousIndex(startIndex);
            }
          }

          baseTime = lastTime;

          entry.value = holderAt(values, startIndex);
          if (!computeValue) {
            return entry;
          }

          entry.start = t3;
          // End time: the next offset after dateTime, corrected for DST changes
          calendar.setTimeInMillis(baseTime);
          setTimeOfDay(calendar, offsets[index]);
          long t1 = calendar.getTimeInMillis();

          int offset2 = getZoneOffset(calendar);

          if (offset > offset2) {
            // DST ends around endTime

            // Go back to previous index, then forward to catch the DST end
            do {
              calendar.setTimeInMillis(baseTime);
              index = previousIndex(index);
              setTimeOfDay(calendar, offsets[index]);
            } while (getZoneOffset(calendar) == offset2);
            // After finding the last offset before the switch, one step forward gives the first
            // offset after it.
            calendar.setTimeInMillis(baseTime);
            index = nextIndex(index);
            setTimeOfDay(calendar, offsets[index]);
            t1 = calendar.getTimeInMillis();
          } else if (offset < offset2 && !isAtMinute(calendar, offsets[index])) {
            // DST starts around/after endTime

            // Advance to next index until the result is a minute timestamp
            do {
              calendar.setTimeInMillis(baseTime);
              index = nextIndex(index);
              setTimeOfDay(calendar, offsets[index]);
            } while (!isAtMinute(calendar, offsets[index]));
            long t2 = calendar.getTimeInMillis();
            truncateToMinute(calendar);
            t1 = calendar.getTimeInMillis();
            if (t2 != t1) {
              index = previousIndex(index);
            }
          }

          entry.end = t1;
          entry.nextValue = holderAt(values, index);
        } else {
          // Use simple date arithmetic when calendar math is not used
          long realBase = baseTime;
          int idx = index - 1;
          if (idx < 0) {
            idx = offsets.length - 1;
            realBase -= cycleLength;
          }
          entry.value = holderAt(values, idx);
          if (!computeValue) {
            return entry;
          }

          entry.start = realBase + offsets[idx];
          entry.end = baseTime + offsets[index];
          entry.nextValue = holderAt(values, index);
        }
      } else {
        entry.value = holderAt(values, 0);
        if (!computeValue) {
          return entry;
        }

        entry.nextValue = null;
        entry.start = Long.MIN_VALUE;
        entry.end = Long.MAX_VALUE;
      }

      // Clamp the entry between ruleCount neighbors if there are any:
      clampToNeighbors(position, entry);

      if (rPosition >= ruleCount) {
        // Past the rules' clamp point; if this point falls between recurring
        // rule intervals, then clamp it between those:
        int year = getYear(calendar, dateTime);
        int prevYear = year;
        int index = rPosition - 1;
        if (index < ruleCount) {
          // Before the first recurring rule:
          index = starts.length - 1;
          // An end still in the base year belongs to the previous year. An end on 1 January of
          // baseYear + 1 maps to the current year.
          int prevEndYear = getYear(calendar, ends[index]);
          if (prevEndYear == baseYear) {
            prevYear--;
          }
        }
        long baseDateTime = withYear(calendar, ends[index], prevYear);
        if (baseDateTime > entry.start) {
          // Clamp entry start to the rule interval's end
          entry.start = baseDateTime;
        }

        // Clamp entry end to the next recurring rule start, if it's reached
        int nextYear = year;
        index = rPosition;
        // Past the last recurring rule, the next one is the first recurring rule of the following
        // year.
        if (index == starts.length) {
          index = ruleCount;
          nextYear++;
        }
        baseDateTime = withYear(calendar, starts[index], nextYear);
        if (baseDateTime < entry.end) {
          entry.end = baseDateTime;
          if (starts[index] != ends[index]) {
            entry.nextValue = holderAt(ruleValues, index);
          } else {
            entry.nextValue = entry.value;
          }
        }
      }

      if (entry.end < entry.start) {
        // Alert and warn about a serious inconsistency
        calendar.setTimeInMillis(entry.start);
        throw new IllegalStateException(SharedUtils.formatSafe(Messages.INCONSISTENT_INTERVAL_BOUNDS,
            new Date(entry.end),
            new Date(entry.start),
            calendar.get(Calendar.YEAR) >= 2038 ? SharedUtils.formatSafe(Messages.YEAR_2038_NOTE) : "",
            getEngine().time(), getEngine().date()
        ));
      }

      return entry;
    }

    private LazyValue holderAt(Object[] values, int index) {
      Object value = values[index];
      return toHolder(value);
    }

    private LazyValue toHolder(Object value) {
      if (value instanceof Function) {
        //noinspection unchecked
        return new LazyValue((Function) value);
      }
      //noinspection unchecked
      return new LazyValue((V) value);
    }

    private int nextIndex(int index) {
      index++;
      if (index == offsets.length) {
        // Advance to the next period
        index = 0;
        calendar.setTimeInMillis(baseTime);
        calendar.add(calendarField, periodCount);
        baseTime = calendar.getTimeInMillis();
      }
      return index;
    }

    private int previousIndex(int index) {
      index--;
      if (index < 0) {
        // Step back one period
        index = offsets.length - 1;
        calendar.setTimeInMillis(baseTime);
        calendar.add(calendarField, -periodCount);
        baseTime = calendar.getTimeInMillis();
      }
      return index;
    }

    /**
     * Returns the index of the first offset after dateTime within its period and leaves baseTime
     * at that period's start. When dateTime lies past the last offset, index 0 is returned and
     * baseTime moves on one period.
     */
    private int indexAt(long dateTime) {
      long t = dateTime - baseTime;
      if (calendarType) {
        // The division treats periods as fixed lengths, and the loops below correct the estimate,
        // since calendar periods can be an hour shorter or longer across DST switches. The 1d
        // factor forces floating division so floor rounds negative values down.
        int periods = (int) Math.floor((t / 1d) / cycleLength);
        calendar.setTimeInMillis(baseTime);
        calendar.add(calendarField, periods * periodCount);
        while (calendar.getTimeInMillis() < dateTime) {
          // Compensate for periods of uneven length
          calendar.add(calendarField, periodCount);
        }
        while (calendar.getTimeInMillis() > dateTime) {
          // Compensate for periods of uneven length
          calendar.add(calendarField, -periodCount);
        }
        baseTime = calendar.getTimeInMillis();

        // t is rebuilt as whole days plus the wall-clock time of day, so offsets, which are
        // nominal times of day, match local time whatever DST does. For 2 days and 08:30 it gives
        // ((2*24+8)*60+30)*60*1000 = 203400000.
        long days = advanceDaysTo(calendar, dateTime);
        calendar.setTimeInMillis(dateTime);
        t = ((((days * 24 + calendar.get(Calendar.HOUR_OF_DAY)) * 60
            + calendar.get(Calendar.MINUTE)) * 60
            + calendar.get(Calendar.SECOND)) * 1000
            + calendar.get(Calendar.MILLISECOND));
      } else {
        // Java's % keeps the sign of the dividend, so a dateTime before baseTime gives a negative
        // remainder that is moved into [0, cycleLength). For cycleLength 100 and t = -5 it gives
        // 95, and baseTime becomes dateTime - 95.
        t = t % cycleLength;
        if (t < 0) {
          t += cycleLength;
        }
        baseTime = dateTime - t;
      }

      int index = Arrays.binarySearch(offsets, t);
      // An offset equal to t starts the interval holding dateTime, so the following offset is the
      // one wanted.
      if (index >= 0) {
        index++;
      } else {
        index = -index - 1;
      }

      if (index == offsets.length) {
        // Advance to the next period
        index = 0;
        if (calendarType) {
          calendar.setTimeInMillis(baseTime);
          calendar.add(calendarField, periodCount);
          baseTime = calendar.getTimeInMillis();
        } else {
          baseTime += cycleLength;
        }
      }
      return index;
    }

    private void fillFromRule(int index, ScheduleEntry entry) {
      entry.start = starts[index];
      entry.value = holderAt(ruleValues, index);
      entry.end = ends[index];
      ScheduleEntry next = computeEntry(entry.end, false);
      entry.nextValue = next.value;
    }

    /**
     * Fills the entry for recurring rule index in the given year. With crossesYear, the head piece
     * starting on 1 January continues the last recurring interval from the previous year, and that
     * last interval runs on to the next year's head. The two pieces thus act as one interval.
     * Because clamping sets the next value itself, the next value is looked up only when one-off
     * rules left the end unchanged.
     */
    private void fillFromIntervals(
        int index,
        int year,
        int position,
        ScheduleEntry entry
    ) {
      long start;
      if (crossesYear && index == ruleCount) {
        start = withYear(calendar, starts[starts.length - 1], year - 1);
      } else {
        start = withYear(calendar, starts[index], year);
      }
      entry.start = start;
      entry.value = holderAt(ruleValues, index);
      long end;
      if (crossesYear
          && index == starts.length - 1) {
        end = withYear(calendar, ends[ruleCount], year + 1);
      } else {
        // An end stored in baseYear + 1 lies in the year after the start.
        if (getYear(calendar, ends[index]) != baseYear) {
          year++;
        }
        end = withYear(calendar, ends[index], year);
      }
      entry.end = end;
      clampToNeighbors(position, entry);
      if (entry.end == end) {
        ScheduleEntry next = computeEntry(entry.end, false);
        entry.nextValue = next.value;
      }
    }

    /**
     * index is the insertion point of dateTime among the one-off rules. The rule before it bounds
     * the start and the rule at it bounds the end. A negative index means there are no one-off
     * rules.
     */
    private void clampToNeighbors(int index, ScheduleEntry entry) {
      if (index < 0) {
        return;
      }
      if (index > 0) {
        // Clamp entry start to the previous rule interval's end, if it's greater
        long t = ends[index - 1];
        if (t > entry.start) {
          entry.start = t;
        }
      }

      if (index < ruleCount) {
        // Clamp entry end to the next rule start, if it's reached
        long baseDateTime = starts[index];
        if (baseDateTime < entry.end) {
          entry.end = baseDateTime;
          if (starts[index] != ends[index]) {
            entry.nextValue = holderAt(ruleValues, index);
          } else {
            entry.nextValue = entry.value;
          }
        }
      }
    }
  }

  /**
   * Holds either a plain value or a function of this schedule, which is evaluated on first get and
   * kept until reset.
   */
  private class LazyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean computed = false;

    private V value;

    private Function<Schedule<V>, V> initializer;

    public LazyValue(V value) {
      this.value = value;
      this.computed = true;
    }

    public LazyValue(Function<Schedule<V>, V> initializer) {
      this.initializer = initializer;
      this.computed = false;
    }

    public V get() {
      if (computed) return value;
      computed = true;
      return value = initializer.apply(Schedule.this);
    }

    public Optional<V> getOptional(boolean compute) {
      // A computed null value gives an empty Optional.
      if (computed) return Optional.ofNullable(value);
      if (!compute) return Optional.empty();
      computed = true;
      return Optional.of(value = initializer.apply(Schedule.this));
    }

    public boolean isComputed() {
      return computed;
    }

    public void reset() {
      if (initializer == null) {
        return;
      }
      value  = null;
      computed = false;
    }
  }


  private class ScheduleEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether this entry is the cursor's cached entry; its lazily computed
     * next value is reset after being read.
     */
    boolean cached;

    /**
     * start is inclusive and end exclusive, as the cache checks in Cursor show.
     */
    long start;

    LazyValue value;

    long end;

    LazyValue nextValue;

  }

  /**
   * Ordered by start only, so binary searches locate entries by start; end and value take no part.
   */
  private static class Interval implements Comparable<Interval> {

    final long start;

    final long end;

    final Object value;

    private Interval(long start, long end, Object value) {
      this.start = start;
      this.end = end;
      this.value = value;
    }

    public int compareStart(Interval other) {
      return start > other.start ? 1 : start < other.start ? -1 : 0;
    }

    private boolean isEmpty() {
      if (this.start == this.end) {
        return true;
      }
      return false;
    }

    @Override
    public int compareTo(Interval o) {
      return compareStart(o);
    }

  }

  private static class ExceptionInterval extends Interval {

    private final boolean recurring;

    ExceptionInterval(long start, long end, Object value, boolean recurring) {
      super(start, end, value);
      this.recurring = recurring;
    }

  }

  /**
   * Collects settings and entries until initialize. In the arrays it returns, regular entries
   * always come before exceptions, which buildIntervals relies on.
   */
  private class ScheduleBuilder {

    private int firstDayOfWeek = Calendar.MONDAY;

    private long timeUnits = 604800000L;

    private Long snapTo = null;

    private V defaultValue;

    private final List<Interval> intervals = new LinkedList<>();

    private boolean glue = false;

    private final List<ExceptionInterval> exceptions = new LinkedList<>();

    private boolean singleThreadMode = true;

    private int period;

    private void addInterval2(
        long startTime,
        long endTime,
        Object value
    ) {
      intervals.add(new Interval(startTime, endTime, value));
    }

    /**
     * Days are placed Monday first: Wednesday (4) adds 2 days, Sunday (1) adds 6 days.
     */
    private void addWeekdayIntervals(
        long startTime,
        long endTime,
        Object value,
        int[] weekDays
    ) {
      for (int day : weekDays) {
        day--;
        // SUNDAY is Calendar.SUNDAY, which is 1.
        // days have to be arranged in order MONDAY, TUESDAY, ... SUNDAY
        // so Sunday's index which is normally 1 will be 7
        if (day == 0) {
          day = 7;
        }
        // weekly periods
        long adj = (day - 1) * 86400000L;
        intervals.add(
            new Interval(
                startTime + adj,
                endTime + adj,
                value
            )
        );
      }
    }

    private void addExceptionInterval(
        long startTime,
        long endTime,
        Object value,
        boolean recurring
    ) {
      exceptions.add(new ExceptionInterval(startTime, endTime, value, recurring));
    }

    private long[] getStarts() {
      if (intervals.isEmpty() && exceptions.isEmpty()) {
        return null;
      }
      long[] result = new long[intervals.size() + exceptions.size()];
      int i = 0;
      for (Interval interval : intervals) {
        result[i++] = normalizeTime(interval.start);
      }
      for (ExceptionInterval interval : exceptions) {
        // Exception dates are absolute and are stored unchanged
        result[i++] = interval.start;
      }
      return result;
    }

    private long[] getEnds() {
      if (intervals.isEmpty() && exceptions.isEmpty()) {
        return null;
      }
      boolean momentsOnly = true;
      long[] result = new long[intervals.size() + exceptions.size()];
      int i = 0;
      for (Interval interval : intervals) {
        result[i++] = normalizeTime(interval.end);
        momentsOnly = momentsOnly && interval.start == interval.end;
      }
      for (ExceptionInterval interval : exceptions) {
        // Exception dates are absolute and are stored unchanged
        result[i++] = interval.end;
      }
      // When every regular entry is a moment, ends keeps only the exception ends, or becomes null
      // without exceptions, so buildIntervals builds moments instead of intervals.
      if (momentsOnly) {
        result = exceptions.isEmpty()
            ? null
            : Arrays.copyOfRange(result, intervals.size(), result.length);
      }
      return result;
    }

    private Object[] getValues() {
      if (intervals.isEmpty() && exceptions.isEmpty()) {
        return null;
      }
      Object[] result = new Object[intervals.size() + exceptions.size()];
      int i = 0;
      for (Interval interval: intervals) {
        result[i++] = interval.value;
      }
      for (ExceptionInterval interval: exceptions) {
        result[i++] = interval.value;
      }
      return result;
    }

    private boolean[] getExceptionFlags() {
      if (exceptions.isEmpty()) {
        return null;
      }
      boolean[] result = new boolean[exceptions.size()];
      int i = 0;
      for (ExceptionInterval interval: exceptions) {
        result[i++] = interval.recurring;
      }
      return result;
    }

    private long normalizeTime(long value) {
      if (calendarType && timeUnits == 604800000L) {
        switch (firstDayOfWeek) {
          case Calendar.SUNDAY:
            // One day is added after pulling a value in the week's last day back a week: 6 d 12 h
            // becomes -12 h and then 12 h.
            if (value % 604800000L + 86400000L >= 604800000L) {
              value -= 604800000L;
            }
            value += 86400000L;
            break;
          case Calendar.MONDAY:
            // don't change value
            break;
          default:
            createError(SharedUtils.formatSafe(
                "Unsupported 'first day of week': %s", firstDayOfWeek
            ));
        }
      }

      // Non-calendar times are counts of timeUnits and become milliseconds here: 3 with hour units
      // gives 10800000.
      if (!calendarType) {
        value *= timeUnits;
      }
      return value;
    }
  }

}
