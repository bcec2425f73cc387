/*
 * Static helpers that convert schedule data between three forms: week slices (seven day flags,
 * locale-formatted start and end times and a value string), intervals measured in milliseconds
 * from the start of a week-based timeline, and locale-formatted strings for table cells and
 * exception dates. weekSlicesToIntervals expands each slice into one interval per enabled day.
 * intervalsToWeekSlices goes the other way: it groups intervals that share a time-of-day span and
 * a value, then merges their days into one slice. Day arrays are Monday-first internally and are
 * shifted when getFirstDayOfWeek reports Sunday; that method follows getFirstDayOfweek, which
 * returns Calendar.MONDAY. Value strings are converted between on/off, integer and double forms,
 * and text that parses as none of them is left untouched. The formatters and day-name maps are
 * static and are built once from the default locale when the class loads.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.engine.IUnits;
import com.miremex.engine.UtilitiesCommon;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.schedule.DefinesEnum;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMException;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.OMWeekSlice;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.SnapToEnum;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.WeekSlice;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.ui.cm;
import com.miremex.util.Logger;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Utils for class {@link OMSchedule}.
 */
public class ScheduleUtils {
    /**
     * Short time format built once from the default locale at class load. Both formatting and
     * parsing of the "hours:minutes" strings in week slices and table cells go through this
     * instance, so a later change of the default locale does not affect it.
     */
    public final static DateFormat HM_FORMATTER = DateFormat.getTimeInstance(DateFormat.SHORT, getSystemLocale());

    /**
     * Short date-plus-time format for exception start and end strings; the getException* methods
     * both format and parse with it, so their text round-trips.
     */
    public final static DateFormat MDYHM_FORMATTER = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, getSystemLocale()
    );

    /**
     * Date-only counterpart of MDYHM_FORMATTER, used by the getExceptionShort* methods.
     */
    public final static DateFormat MDY_FORMATTER = DateFormat.getDateInstance(DateFormat.SHORT, getSystemLocale());

    /**
     * Millisecond sizes of time units, computed in int arithmetic; the largest, WEEK_MSEC, is
     * 604,800,000, which fits.
     */
    public static final long SECOND_MSEC = 1000;
    public static final long MINUTE_MSEC = 60 * 1000;
    public static final long HOUR_MSEC = 60 * 60 * 1000;
    public static final long DAY_MSEC = 24 * 60 * 60 * 1000;
    public static final long WEEK_MSEC = 7 * 24 * 60 * 60 * 1000;

    /**
     * Maps between the locale's short weekday names and day numbers 1 (Monday) to 7 (Sunday),
     * filled once by initDayMaps. Static initializers run in textual order, so these declarations
     * must stay above the static block or it would see null maps.
     */
    private static final HashMap<String, Integer> dayWeek2DayNumber = new HashMap<String, Integer>();
    private static final HashMap<Integer, String> dayNumber2DayWeek = new HashMap<Integer, String>();

    static {
        initDayMaps();
    }

    /**
     * The map result is unboxed to int, so a name that is not one of the default locale's short
     * weekdays throws NullPointerException instead of returning a default.
     */
    public static int getDayNumber(String dayWeek) {
        return dayWeek2DayNumber.get(dayWeek);
    }

    /**
     * Any number outside 1..7 returns null.
     */
    public static String getDayWeek(Integer dayNumber) {
        return dayNumber2DayWeek.get(dayNumber);
    }

    /**
     * Plain multiplications without overflow checks; the results feed the offsets built by the
     * getTimeInMilliseconds overloads.
     */
    private static long getWeeksInMilliseconds(long weeks) {
        return weeks * WEEK_MSEC;
    }

    private static long getDaysInMilliseconds(long days) {
        return days * DAY_MSEC;
    }

    private static long getHoursInMilliseconds(long hours) {
        return hours * HOUR_MSEC;
    }

    private static long getMinutesInMilliseconds(long minutes) {
        return minutes * MINUTE_MSEC;
    }

    /**
     * Convert intervals to week slices.
     */
    public static List<OMWeekSlice> intervalsToWeekSlices(OMSchedule schedule, List<OMInterval> intervals) {
        List<OMWeekSlice> weekSlices = new ArrayList<>();

        // Each group holds intervals with the same start time-of-day, end time-of-day and value,
        // so one slice can cover all their days. For example, Monday 9:00–17:00 and Wednesday
        // 9:00–17:00, both with value "true", become one slice with Monday and Wednesday set.
        for (List<OMInterval> iList : groupIntervalsByKey(intervals)) {
            boolean[] daysOfWeek = getDaysOfWeek(getFirstDayOfWeek(), iList);
            // getDaysOfWeek returns null when every interval in the group starts on day index 7 or
            // later, outside the first week.
            if (daysOfWeek == null) {
                // don't create a dud week slice
                continue;
            }
            // Times and value come from the first interval only; the grouping key guarantees that
            // the others agree on them, although their day parts differ.
            int[] startTime = getTimeWithinADay(iList.get(0).getStart());
            // An interval ending exactly at midnight gives 0:00 here through % DAY_MSEC.
            // weekSlicesToIntervals reads that back as 24:00 because it parses ends with endDay
            // true.
            int[] endTime = getTimeWithinADay(iList.get(0).getEnd());

            String value = iList.get(0).getValue();

            weekSlices.add(new WeekSlice(daysOfWeek, getTimeString(startTime), getTimeString(endTime), value));
        }
        return weekSlices;
    }


    /**
     * Flattens the key groups so that intervals with an equal time-of-day span and value become
     * adjacent, with groups ordered by where their first member appeared. For example, [A-Mon,
     * B-Mon, A-Tue] becomes [A-Mon, A-Tue, B-Mon]; the count is unchanged.
     */
    public static List<OMInterval> getReorderedIntervals(List<OMInterval> intervals) {
        List<List<OMInterval>> groupIntervalsByKey = groupIntervalsByKey(intervals);
        List<OMInterval> weekSlices = new ArrayList<>();
        for (List<OMInterval> iList : groupIntervalsByKey) {
            weekSlices.addAll(iList);
        }
        return weekSlices;
    }


    /**
     * Get default week slices.
     */
    public static OMWeekSlice getDefaultWeekSlice(OMSchedule schedule) {
        // Default days are the five working days from getDefaultWeek, starting at 0:00.
        boolean[] daysOfWeek = getDefaultWeek();
        String startString = getTimeString(new int[]{0, 0});
        String endString = startString;
        // Interval schedules get a one-hour slice from 0:00 to 1:00; arrivals schedules keep end
        // equal to start, a single point.
        if (isIntervalMode(schedule)) {
            endString = getTimeString(new int[]{1, 0});
        }

        String value = getDefaultValue(schedule);
        return new WeekSlice(daysOfWeek, startString, endString, value);
    }

    /**
     * Get default exception.
     */
    public static OMException getDefaultException(OMSchedule schedule) {
        // Starts from the current moment with seconds and milliseconds cleared, so the exception
        // begins on a whole minute.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);

        // All-day exceptions are moved back to midnight of today.
        if (schedule.isAllDayExceptionMode()) {
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
        }

        Calendar endTime = Calendar.getInstance();

        // The end is one calendar day after the start. Adding DAY_OF_YEAR lets Calendar handle
        // month and year rollover and daylight-saving days, which adding DAY_MSEC would not.
        endTime.setTime(startTime.getTime());
        endTime.add(Calendar.DAY_OF_YEAR, 1);


        String value = getDefaultValue(schedule);
        // The first argument is in the position that updateExceptionsValue fills from isAnnually,
        // so a default exception is marked annual.
        return new com.miremex.objectmodel.elements.graphical.schedule.Exception(true, startTime.getTimeInMillis(),
                endTime.getTimeInMillis(), value);
    }


    /**
     * Getting default week days.
     */
    public static boolean[] getDefaultWeek() {

        FirstDayOfWeekEnum firstDayOfWeek = getFirstDayOfWeek();

        // With a Monday-first week the working days are indices 0..4; with Sunday at index 0 they
        // shift to 1..5. The array has one entry per DayOfWeek constant, seven in all.
        int adjust = (firstDayOfWeek == FirstDayOfWeekEnum.monday) ? 0 : 1;
        boolean[] weekDays = new boolean[DayOfWeek.values().length];

        for (int i = 0; i < 5; i++) {
            weekDays[i + adjust] = true;
        }

        return weekDays;
    }

    /**
     * Getting default value by schedule value type.
     */
    public static String getDefaultValue(OMSchedule schedule) {
        String value;
        // Each supported type maps to its "on" or unit value. Any other constant throws
        // IncompatibleClassChangeError, so a new ValueTypeEnum constant needs a case here.
        switch (schedule.getValueType()) {
            case onOff:
                value = String.valueOf(true);
                break;
            case integer:
                value = "1";
                break;
            case double_:
                value = "1.0";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        return value;
    }

    /**
     * Get universal intervals: custom schedules return their intervals, others convert their week slices.
     */

    public static List<OMInterval> getUniversalIntervals(OMSchedule schedule) {
        // Custom schedules keep absolute intervals. Every other kind keeps week slices, which are
        // expanded on each call.
        if (schedule.getDefines() == DefinesEnum.CUSTOM_SCHEDULE) {
            return schedule.getIntervals();
        } else {
            return weekSlicesToIntervals(schedule, schedule.getWeekSlices());
        }
    }

    /**
     * Convert week slices to intervals.
     */
    public static List<OMInterval> weekSlicesToIntervals(OMSchedule schedule, List<OMWeekSlice> weekSlices) {
        List<OMInterval> intervals = new ArrayList<>();

        // Computed once, Monday-first, and used for every slice when the schedule is not in week
        // representation.
        boolean[] applyToDays = getApplyToDays(schedule, true);

        for (OMWeekSlice slice : weekSlices) {

            // In week representation each slice carries its own day flags, converted to
            // Monday-first so that index i below means i days after Monday.
            boolean[] days = (schedule.getRepresentationType() == RepresentationTypeEnum.week) ?
                    getDaysStartsFromMonday(slice.getDays()) :
                    applyToDays;

            // Produces one interval per enabled day, offset from the start of day index 0
            // (Monday).
            for (int i = 0; i < days.length; i++) {
                if (!days[i]) {
                    continue;
                }

                // The start is parsed with endDay false and the end with true, so an end of 0:00
                // means 24:00 of that day. A Tuesday slice from 9:00 to 17:00 gives 86,400,000 +
                // 32,400,000 = 118,800,000 and 86,400,000 + 61,200,000 = 147,600,000. A time
                // string that does not parse yields 0, not the day's offset.
                long msStart = getTimeInMilliseconds(i, slice.getStartString(), false);
                long msEnd = getTimeInMilliseconds(i, slice.getEndString(), true);
                String value = slice.getValueString();

                intervals.add(new Interval(msStart, msEnd, value));

            }

        }
        return intervals;
    }

    /**
     * Split intervals by 24 hours.
     */


    public static List<OMInterval> splitIntervalsByDay(List<OMInterval> intervals) {
        List<OMInterval> result = new ArrayList<>();
        for (OMInterval interval : intervals) {
            long start = interval.getStart();
            long end = interval.getEnd();
            String value = interval.getValue();
            // Zero-length intervals are kept exactly once. Without this check, a point lying on a
            // midnight boundary would produce no piece, because s would start equal to end.
            if (start == end) {
                result.add(interval);
                continue;
            }
            // s walks the midnight boundaries from the one at or before start up to end, and each
            // piece is clipped to [s, s + DAY_MSEC]. Start 158,400,000 (day 1, 20:00) and end
            // 187,200,000 (day 2, 4:00) give the pieces 158,400,000–172,800,000 and
            // 172,800,000–187,200,000.
            for (long s = start - start % DAY_MSEC; s < end; s += DAY_MSEC) {

                // Both ends are reduced modulo WEEK_MSEC to fold later weeks onto the first, so a
                // piece ending exactly at 604,800,000 gets end 0.
                long newStart = Math.max(start, s) % WEEK_MSEC;
                long newEnd = Math.min(end, s + DAY_MSEC) % WEEK_MSEC;

                result.add(new Interval(newStart, newEnd, value));
            }
        }
        return result;
    }

    /**
     * Getting week days.
     */
    public static boolean[] getApplyToDays(OMSchedule schedule, boolean beginsFromMonday) {
        // When not all days apply, the schedule's own flags are used, shifted to Monday-first when
        // the caller asks for it.
        if (!schedule.isApplyToAllDays()) {
            return beginsFromMonday ? getDaysStartsFromMonday(schedule.getApplyToDays()) : schedule.getApplyToDays();
        }

        // When all days apply, a fresh all-true array of seven is returned; it needs no shifting.
        boolean[] days = new boolean[DayOfWeek.values().length];
        Arrays.fill(days, true);
        return days;
    }

    /**
     * Converts the array of boolean values starting from MONDAY to
     * the array starting from the environment's first day of week.
     */
    public static boolean[] getDaysStartsFromEnvironmentFirstDay(boolean[] weekDays) {
        // Monday-first input is returned as the same array. Otherwise the last element, Sunday,
        // moves to the front: [Mon..Sun] becomes [Sun, Mon, ..., Sat].
        if (getFirstDayOfWeek() == FirstDayOfWeekEnum.monday)
            return weekDays;
        boolean[] shiftedDays = new boolean[weekDays.length];
        for (int i = 0; i < shiftedDays.length - 1; i++) {
            shiftedDays[i + 1] = weekDays[i];
        }
        shiftedDays[0] = weekDays[weekDays.length - 1];
        return shiftedDays;
    }

    /**
     * Converts the array of boolean values starting from the environment's first day of week
     * to the array starting from MONDAY.
     */
    private static boolean[] getDaysStartsFromMonday(boolean[] weekDays) {
        // Inverse of getDaysStartsFromEnvironmentFirstDay: element 0, Sunday, moves to the end and
        // the rest shift one place left.
        if (getFirstDayOfWeek() == FirstDayOfWeekEnum.monday)
            return weekDays;
        boolean[] shiftedDays = new boolean[weekDays.length];
        for (int i = 0; i < shiftedDays.length - 1; i++) {
            shiftedDays[i] = weekDays[i + 1];
        }
        shiftedDays[shiftedDays.length - 1] = weekDays[0];
        return shiftedDays;
    }

    /**
     * To update the value in the intervals.
     */
    public static List<OMInterval> updateIntervalsValue(List<OMInterval> intervals, ValueTypeEnum valueType) {
        // Builds new Interval objects with the same start and end and a converted value; the input
        // list is only read.
        List<OMInterval> updatedIntervals = new ArrayList<>();

        for (OMInterval interval : intervals) {
            updatedIntervals.add(new Interval(interval.getStart(), interval.getEnd(),
                    convertIntervalValue(interval.getValue(), valueType)));
        }
        return updatedIntervals;
    }

    /**
     * To update the value in the WeekSlice.
     */
    public static List<OMWeekSlice> updateWeekSlicesValue(List<OMWeekSlice> weekSlices, ValueTypeEnum valueType) {
        List<OMWeekSlice> updatedWeekSlices = new ArrayList<>();

        // Rebuilds each slice with the same days and times and its value converted to the new
        // type.
        for (OMWeekSlice weekSlice : weekSlices) {
            updatedWeekSlices.add(new WeekSlice(weekSlice.getDays(), weekSlice.getStartString(),
                    weekSlice.getEndString(), convertIntervalValue(weekSlice.getValueString(), valueType)));
        }
        return updatedWeekSlices;
    }

    /**
     * To set the value in the WeekSlice.
     */
    public static List<OMWeekSlice> setWeekSlicesValue(List<OMWeekSlice> weekSlices, String value) {
        List<OMWeekSlice> updatedWeekSlices = new ArrayList<>();

        // Every slice gets the same value string, with no conversion or type check.
        for (OMWeekSlice weekSlice : weekSlices) {
            updatedWeekSlices.add(new WeekSlice(weekSlice.getDays(), weekSlice.getStartString(),
                    weekSlice.getEndString(), value));
        }
        return updatedWeekSlices;
    }


    /**
     * Converts the value of the interval respectively to the type.
     */
    public static String convertIntervalValue(String value, ValueTypeEnum valueType) {
        // Starts from the input, so a value that does not parse for the target type is returned
        // unchanged. Types without a case here also keep the value, unlike getDefaultValue, which
        // throws.
        String newValue = value;
        switch (valueType) {
            case onOff:
                // For on/off, any number maps to "true" when it is above zero: "0.5" gives "true",
                // while "0" and "-1" give "false". "true" and "false" are not numbers and pass
                // through unchanged.
                Optional<Double> dblVolue = tryParseDoubleValue(value);
                if (dblVolue.isPresent()) {
                    newValue = String.valueOf(dblVolue.get() > 0);
                }
                break;
            case double_:
                // For double, booleans become "1.0" or "0.0", and numbers are re-rendered by
                // String.valueOf, so "2" becomes "2.0".
                Optional<Boolean> boolValue = tryParseBooleanValue(value);
                if (boolValue.isPresent()) {
                    newValue = boolValue.get() ? "1.0" : "0.0";
                } else {
                    dblVolue = tryParseDoubleValue(value);
                    if (dblVolue.isPresent()) {
                        newValue = String.valueOf(dblVolue.get());
                    }
                }
                break;
            case integer:
                // For integer, booleans become "1" or "0". Numbers are rounded with Math.round, so
                // "2.5" becomes "3" and "-2.5" becomes "-2", and the long result is narrowed to
                // int.
                boolValue = tryParseBooleanValue(value);
                if (boolValue.isPresent()) {
                    newValue = boolValue.get() ? "1" : "0";
                } else {
                    dblVolue = tryParseDoubleValue(value);
                    if (dblVolue.isPresent()) {
                        newValue = String.valueOf((int) Math.round(dblVolue.get()));
                    }
                }
                break;

        }
        return newValue;
    }

    /**
     * To update the value in the exceptions.
     */
    public static List<OMException> updateExceptionsValue(List<OMException> exceptions, ValueTypeEnum valueType) {
        List<OMException> updatedExceptions = new ArrayList<>();

        // Each exception is rebuilt with its annual flag, start and end kept and only its value
        // converted.
        for (OMException exception : exceptions) {
            updatedExceptions.add(new com.miremex.objectmodel.elements.graphical.schedule.Exception(
                    exception.isAnnually(), exception.getStart(), exception.getEnd(),
                    convertIntervalValue(exception.getValue(), valueType)));
        }
        return updatedExceptions;
    }

    /**
     * Try parse value as boolean.
     */
    public static Optional<Boolean> tryParseBooleanValue(String value) {
        // Matching is exact and case-sensitive, so "True" or " true" gives empty. A null value
        // throws NullPointerException from equals.
        if (value.equals(String.valueOf(true))) {
            return Optional.of(true);
        } else if (value.equals(String.valueOf(false))) {
            return Optional.of(false);
        }
        return Optional.empty();
    }

    /**
     * Try parse value as double.
     */
    public static Optional<Double> tryParseDoubleValue(String value) {
        try {
            // Any text that Double.parseDouble accepts counts as a number, including forms such as
            // "1e3" and "NaN".
            return Optional.of(Double.parseDouble(value));
        } catch (NumberFormatException ex) {
            // not parsable
        }
        return Optional.empty();
    }

    /**
     * Get time depending on locale.
     */
    public static String getTimeString(int[] time) {
        // The Calendar is set to epoch 0 and then given only an hour and minute in the default
        // time zone, so just the time of day matters to the short format. time must be {hours,
        // minutes}.
        Calendar tmpTime = Calendar.getInstance();
        tmpTime.setTimeInMillis(0);
        tmpTime.set(Calendar.HOUR_OF_DAY, time[0]);
        tmpTime.set(Calendar.MINUTE, time[1]);
        return HM_FORMATTER.format(tmpTime.getTime());
    }

    /**
     * Get day number and time as a string.
     */
    private static String getDayTimeString(int day, int[] time) {
        // The formatted time is concatenated into the format pattern, and %d receives the 1-based
        // day number after the cm.le prefix.
        return String.format(cm.le + "%d " + getTimeString(time), day);
    }

    private static String getWeekDayTimeString(int day, int[] time) {
        // day must be 1..7; any other number makes %s print "null" in place of the name.
        String dayName = getDayWeek(day);
        return String.format("%s " + getTimeString(time), dayName);
    }

    private static String getWeekDayTimeString(int week, int day, int[] time) {
        String dayName = getDayWeek(day);
        // Week number first, then the weekday name, then the time; getWDHMValues splits this
        // layout apart.
        return String.format(cm.in + "%d %s " + getTimeString(time), week, dayName);
    }

    /**
     * Converting time from milliseconds to string.
     */
    public static String getTimeString(long time, TimeUnitsIntervalEnum tu, long step) {
        return getTimeString(time, tu, step, false);
    }

    public static String getTimeString(long time, TimeUnitsIntervalEnum tu, long step, boolean fullData) {

        // A single step shows the short form: time only for days, or day name and time for weeks.
        // fullData forces the long form.
        boolean one = (!fullData && step == 1);
        int[] timeWithinADay = getTimeWithinADay(time);

        switch (tu) {
            case days:
                // For example, 207,000,000 ms (2 days plus 9:30) gives day 3 and time {9, 30}.
                int day = getDayNumber(time);
                return one ? getTimeString(timeWithinADay) : getDayTimeString(day, timeWithinADay);
            case weeks:

                // The day within the week is day − (week − 1) × 7, in 1..7. For 727,200,000 ms (8
                // days plus 10:00): day 9, week 2, 9 − 7 = 2, which is Tuesday's short name.
                day = getDayNumber(time);
                int week = getWeek(time);
                return one ?
                        getWeekDayTimeString(day - (week - 1) * 7, timeWithinADay) :
                        getWeekDayTimeString(week, day - (week - 1) * 7, timeWithinADay);
            case months:
            case years:
            default:
                // Months, years and any other unit fall back to the raw millisecond count.
                return String.valueOf(time);
        }
    }

    /**
     * Converting time from args to string.
     */
    public static String getTimeString(int week, int day, int hours, int minutes, TimeUnitsIntervalEnum tu, boolean one) {
        // Builds the same layouts from parts such as those getWDHMValues returns. Months and years
        // always use the week-and-day form regardless of one, and any other unit gives null.
        int[] timeWithinADay = new int[]{hours, minutes};
        switch (tu) {
            case days:
                return one ? getTimeString(timeWithinADay) : getDayTimeString(day, timeWithinADay);
            case weeks:
                return one ? getWeekDayTimeString(day, timeWithinADay) : getWeekDayTimeString(week, day, timeWithinADay);
            case months:
            case years:
                return getWeekDayTimeString(week, day, timeWithinADay);
            default:
                return null;
        }
    }

    /**
     * Converting time from milliseconds to array of time within day (hours, minutes).
     */
    private static int[] getTimeWithinADay(long time) {
        // Whole days are dropped with % DAY_MSEC, the remainder is split into hours and minutes,
        // and seconds are discarded. 90,000,000 gives {1, 0}; 5,430,000 gives {1, 30}.
        int[] timeWithinADay = new int[]{0, 0};
        time = time % DAY_MSEC;
        int hours = (int) (time / HOUR_MSEC);
        int minutes = (int) (time % HOUR_MSEC) / 60 / 1000;
        timeWithinADay[0] = hours;
        timeWithinADay[1] = minutes;
        return timeWithinADay;
    }

    /**
     * Converting time from milliseconds to day number.
     */
    static int getDayNumber(long time) {
        // Day numbers are 1-based: 0 to 86,399,999 is day 1 and 86,400,000 is day 2.
        return (int) (time / DAY_MSEC) + 1;
    }

    /**
     * Converting time from milliseconds to week number.
     */
    static int getWeek(long time) {
        // Week numbers are 1-based: 604,800,000 starts week 2.
        return (int) (time / WEEK_MSEC) + 1;
    }

    /**
     * Create days of week array, based on intervals group.
     */
    private static boolean[] getDaysOfWeek(FirstDayOfWeekEnum firstDayOfWeek, List<OMInterval> iList) {
        boolean[] daysOfWeek = new boolean[DayOfWeek.values().length];

        boolean isDataReady = false;
        for (int i = 0; i < iList.size(); i++) {
            // Zero-based day offset of the interval's start, Monday-first.
            int day = getDayColumnNumber(iList.get(i));
            // For a Sunday-first array, Monday (0) moves to 1 and Sunday (6) to 0.
            if (firstDayOfWeek == FirstDayOfWeekEnum.sunday) {
                day = day == 6 ? 0 : day + 1;
            }
            // Intervals that start on day 7 or later are skipped, not wrapped into the first week.
            if (day < daysOfWeek.length) {
                daysOfWeek[day] = true;
                isDataReady = true;
            }
        }
        // Null rather than an all-false array tells intervalsToWeekSlices that the group has no
        // usable day.
        return isDataReady ? daysOfWeek : null;
    }

    /**
     * Gets day number from interval.
     */
    private static int getDayColumnNumber(OMInterval interval) {
        // For example, a start of 100,000,000 is day number 2, so column 1.
        return (getDayNumber(interval.getStart()) - 1);
    }

    /**
     * Grouping a list of intervals by key.
     */
    private static List<List<OMInterval>> groupIntervalsByKey(List<OMInterval> intervals) {

        // The map keeps insertion order, so groups come back in the order each key first appeared
        // and the output is stable for the same input.
        Map<String, List<OMInterval>> map = new LinkedHashMap<>();
        List<List<OMInterval>> list = new ArrayList<>();

        for (OMInterval interval : intervals) {
            String key = getMapKey(interval);

            List<OMInterval> iList = map.get(key);
            if (iList == null) {
                iList = new ArrayList<>();
                map.put(key, iList);
            }
            iList.add(interval);
        }

        for (String key : map.keySet()) {
            list.add(map.get(key));
        }

        return list;
    }

    /**
     * Get key for grouping intervals by.
     */
    private static String getMapKey(OMInterval interval) {
        int[] start = getTimeWithinADay(interval.getStart());
        int[] end = getTimeWithinADay(interval.getEnd());

        // The key is the locale-formatted start time, end time and raw value joined with no
        // separator. Day parts are ignored, so intervals on different days with equal times and
        // value share a key.
        return getTimeString(start) + getTimeString(end) + (interval.getValue());
    }

    /**
     * Converting time from milliseconds to full time in minutes.
     */
    public static int getFullTimeInMinutes(long time) {
        // Truncates, so 119,999 ms gives 1.
        return (int) (time / MINUTE_MSEC);
    }

    /**
     * Converting day number and time string to milliseconds.
     */
    public static long getTimeInMilliseconds(int day, String time, boolean endDay) {
        long msTime = 0;

        try {
            // Only the hour and minute of the parsed time are used, read in the default time zone,
            // which matches how getTimeString formats them.
            Date date = HM_FORMATTER.parse(time);

            Calendar tmpTime = Calendar.getInstance();
            tmpTime.setTime(date);
            int hours = tmpTime.get(Calendar.HOUR_OF_DAY);
            int minutes = tmpTime.get(Calendar.MINUTE);

            // An end of 0:00 is read as 24:00, so a slice ending at midnight covers the rest of
            // its day instead of ending before it starts.
            if (endDay && hours == 0 && minutes == 0) {
                hours = 24;
            }

            msTime = getDaysInMilliseconds(day) + getHoursInMilliseconds(hours) + getMinutesInMilliseconds(minutes);
        } catch (ParseException e) {
            // On a parse error the error is logged and msTime stays 0; the day offset is not
            // added.
            Logger.log(e);
        }
        return msTime;

    }

    /**
     * Converting week, day, hours and minutes to milliseconds.
     */
    public static long getTimeInMilliseconds(int week, int day, int hours, int minutes) {
        // week and day are 1-based, and 0 means "not given" and adds nothing. Week 2, day 3, 10:30
        // gives 604,800,000 + 172,800,000 + 37,800,000 = 815,400,000.
        long time = 0;
        if (week != 0) {
            time += getWeeksInMilliseconds(week - 1);
        }
        if (day != 0) {
            time += getDaysInMilliseconds(day - 1);
        }
        time += getHoursInMilliseconds(hours) + getMinutesInMilliseconds(minutes);
        return time;
    }

    /**
     * Converting days, hours, minutes from string day and time by time units type.
     */
    public static int[] getWDHMValues(String dayTime, TimeUnitsIntervalEnum tu, boolean fullData, long step, boolean one) {
        // The result layout is {week, day, hours, minutes}; any part not found in the text stays
        // 0.
        int[] wdhm = new int[4];

        // From here on, one is true only when the caller passed false and step is 1, the same rule
        // getTimeString uses for its short form.
        one = (!one && step == 1);

        // The text is split on single whitespace characters. The time part is later cut out by
        // offset rather than taken from data, because a localized time such as "9:00 AM" can
        // contain a space.
        String[] data = dayTime.split("\\s");
        switch (tu) {
            case days:
                if (one) {
                    try {
                        Date date = HM_FORMATTER.parse(dayTime);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // currently discarding the seconds
                        wdhm[2] = c.get(Calendar.HOUR_OF_DAY);
                        wdhm[3] = c.get(Calendar.MINUTE);
                        // wdhm[1] is always 0 at this point, so with fullData a time of 0:00 alone
                        // becomes hour 24, as endDay does in getTimeInMilliseconds.
                        if (fullData && wdhm[1] == 0 && wdhm[2] == 0 && wdhm[3] == 0) {
                            wdhm[2] = 24;
                        }
                    } catch (ParseException e) {
                        // A time that does not parse is logged and leaves hours and minutes at 0.
                        Logger.log(e);
                    }
                } else {

                    // getNumber skips any non-digit prefix before the day number.
                    wdhm[1] = getNumber(data[0]);
                    String timeString = dayTime.substring(data[0].length() + 1); //supposed difference between day part and time part is a char

                    try {
                        Date date = HM_FORMATTER.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // currently ignoring potential seconds information
                        wdhm[2] = c.get(Calendar.HOUR_OF_DAY);
                        wdhm[3] = c.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        Logger.log(e);
                    }
                }
                break;
            case weeks:
                if (one) {
                    // In the short weeks form the first token is a short weekday name, mapped to
                    // 1..7; an unknown name throws NullPointerException from getDayNumber(String).
                    wdhm[1] = getDayNumber(data[0]);
                    String timeString = dayTime.substring(data[0].length() + 1); //supposed difference between day part and time part is a char

                    try {
                        Date date = HM_FORMATTER.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // currently ignoring potential seconds information
                        wdhm[2] = c.get(Calendar.HOUR_OF_DAY);
                        wdhm[3] = c.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        Logger.log(e);
                    }
                } else {
                    // The long form matches getWeekDayTimeString(week, day, time): a week-number
                    // token, then a weekday name, then the time.
                    wdhm[0] = getNumber(data[0]);
                    wdhm[1] = getDayNumber(data[1]);

                    //supposed difference between each part is a char
                    String timeString = dayTime.substring(data[0].length() + data[1].length() + 2);

                    try {
                        Date date = HM_FORMATTER.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // currently ignoring potential seconds information
                        wdhm[2] = c.get(Calendar.HOUR_OF_DAY);
                        wdhm[3] = c.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        Logger.log(e);
                    }
                }
                break;
            // Months and years return all zeros.
            case months:
            case years:
                break;
        }
        return wdhm;

    }

    /**
     * Gets week days names by locale, starting from the first day of week.
     */
    public static String[] getWeekdayNames(boolean shortNames) {
        List<String> names = new ArrayList<>();

        // DateFormatSymbols arrays are indexed by Calendar day constants (SUNDAY = 1 through
        // SATURDAY = 7), with an empty entry at 0, which the checks below skip.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekdays = shortNames ? dfs.getShortWeekdays() : dfs.getWeekdays();
        // Names from firstDay to the end of the array come first, then the wrap-around part; with
        // Calendar.MONDAY the order is Mon, Tue, ..., Sat, Sun.
        int firstDay = getFirstDayOfweek();
        for (int i = firstDay; i < weekdays.length; i++) {
            if (!"".equals(weekdays[i])) {
                names.add(weekdays[i]);
            }
        }
        for (int i = 0; i < firstDay; i++) {
            if (!"".equals(weekdays[i])) {
                names.add(weekdays[i]);
            }
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Get first number.
     */
    public static int getNumber(String value) {
        int pos;
        // Skips leading non-digits and then parses the rest. "Day12" gives 12, and "-5" gives 5
        // because the minus sign is skipped. "", "abc" and "12a" fall back to 1.
        for (pos = 0; (pos < value.length() && !Character.isDigit(value.charAt(pos))); pos++) {
        }
        value = value.substring(pos);

        int num;
        try {
            num = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            num = 1;
        }
        return num;
    }

    /**
     * Get value in units from milliseconds.
     */
    public static long getValueInUnits(long value, TimeUnitsIntervalEnum tu) {
        // Integer division truncates toward zero, so a partial unit is dropped.
        return (long) value / tu.getMilliseconds();
    }

    /**
     * Get value in milliseconds.
     */
    public static long getValueInMilliseconds(long value, TimeUnitsIntervalEnum tu) {
        return value * tu.getMilliseconds();
    }

    /**
     * Get value in milliseconds.
     */
    public static long getValueInMilliseconds(double value, TimeUnitsIntervalEnum tu) {
        // The product is cast to long, which drops any fraction of a millisecond.
        return (long) (value * tu.getMilliseconds());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionTimeString(long time) {
        // Formatted in the default time zone and locale by the shared formatter, so the
        // getExceptionTimeInMilliseconds family can read the text back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return MDYHM_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionShortTimeString(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return MDY_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionTimeString(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return MDYHM_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionShortTimeString(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return MDY_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionTimeString(int year, int month, int day, int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as in Calendar (0 is January). The current moment's milliseconds
        // stay set, but the format does not show them.
        calendar.set(year, month, day, hour, minutes, 0);
        return MDYHM_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time string for exception.
     */
    public static String getExceptionShortTimeString(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are forced to zero, so only the date is meaningful.
        calendar.set(year, month, day, 0, 0, 0);
        return MDY_FORMATTER.format(calendar.getTime());
    }

    /**
     * Get of time from string for exception.
     */
    public static long getExceptionTimeInMilliseconds(String time) {
        Date date = null;

        try {
            date = MDYHM_FORMATTER.parse(time);
        } catch (ParseException e) {
            Logger.log(e);
        }
        // Returns 0 when the text does not parse, a value that looks the same as the epoch
        // instant.
        return date != null ? date.getTime() : 0;
    }

    /**
     * Get of time from string for exception.
     */
    public static long getExceptionShortTimeInMilliseconds(String time) {
        Date date = null;

        try {
            date = MDY_FORMATTER.parse(time);
        } catch (ParseException e) {
            Logger.log(e);
        }
        // Same contract as getExceptionTimeInMilliseconds, for date-only text.
        return date != null ? date.getTime() : 0;
    }

    /**
     * Get time from string for exception.
     */
    public static Calendar getExceptionTime(String time) {
        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            // The Calendar is created before parsing, so when parsing fails the returned Calendar
            // still holds the current time rather than null.
            calendar.setTime(MDYHM_FORMATTER.parse(time));
        } catch (ParseException e) {
            Logger.log(e);
        }
        return calendar;
    }

    /**
     * Get short time from string for exception.
     */
    public static Calendar getExceptionShortTime(String time) {
        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            // Same as getExceptionTime: a parse failure leaves the Calendar at the current moment.
            calendar.setTime(MDY_FORMATTER.parse(time));
        } catch (ParseException e) {
            Logger.log(e);
        }
        return calendar;
    }


    /**
     * Get max interval value within collection of intervals.
     */
    public static double getMaxIntervalValue(ValueTypeEnum valueType, Collection<OMInterval> intervals, String defaultValue) {

        // Starts from the default value's weight, or 0.0 if it has none. A value whose weight is
        // empty falls back to the running maximum and so leaves it unchanged.
        double maxIntervalValue = getValueWeights(valueType, defaultValue).orElse(0.0);
        for (OMInterval interval : intervals) {

            maxIntervalValue = Math.max(maxIntervalValue, getValueWeights(valueType, interval.getValue()).
                    orElse(maxIntervalValue));
        }

        return maxIntervalValue;
    }

    /**
     * Get min interval value within collection of intervals.
     */
    public static double getMinIntervalValue(ValueTypeEnum valueType, Collection<OMInterval> intervals, String defaultValue) {
        // Starting from the default's weight means the result is never above it; values with no
        // weight leave the minimum unchanged.
        double minIntervalValue = getValueWeights(valueType, defaultValue).orElse(0.0);
        for (OMInterval interval : intervals) {

            minIntervalValue = Math.min(minIntervalValue, getValueWeights(valueType, interval.getValue()).
                    orElse(minIntervalValue));
        }
        return minIntervalValue;

    }

    /**
     * Get interval value weight.
     */
    public static Optional<Double> getValueWeights(ValueTypeEnum valueType, String value) {
        Optional<Double> valueOpt;
        // When StringUtilities.containsCode returns false the weight is 0.0 without parsing;
        // otherwise the value is parsed by type. On/off maps "true" to 1.0, "false" to 0.0 and
        // anything else to empty.
        if (!StringUtilities.containsCode(value)) {
            valueOpt = Optional.of(0.0);
        } else {
            switch (valueType) {
                case onOff:
                    Optional<Boolean> valueBoolOpt = ScheduleUtils.tryParseBooleanValue(value);
                    valueOpt = valueBoolOpt.isPresent() ? Optional.of(valueBoolOpt.get() ? 1.0 : 0.0) : Optional.empty();
                    break;
                case double_:
                case integer:
                default:
                    valueOpt = ScheduleUtils.tryParseDoubleValue(value);
            }
        }
        return valueOpt;
    }

    /**
     * Both comparators order ascending, by start and by duration (end − start). They use explicit
     * comparisons, so large long differences never have to fit into an int result.
     */
    static public final Comparator<OMInterval> START_TIME_COMPARATOR = (i1, i2) -> (i1.getStart() > i2.getStart()) ? 1 :
            ((i1.getStart() < i2.getStart()) ? -1 : 0);
    static public final Comparator<OMInterval> DURATION_COMPARATOR =
            (i1, i2) -> (i1.getEnd() - i1.getStart() > i2.getEnd() - i2.getStart()) ? 1 :
                    ((i1.getEnd() - i1.getStart() < i2.getEnd() - i2.getStart()) ? -1 : 0);

    /**
     * Convert first day of week enum to Calendar value
     */
    public static int getCalendarFirstDayOfWeek(FirstDayOfWeekEnum firstDayOfWeekEnum) {
        // Any constant other than sunday maps to Calendar.MONDAY.
        int firstDayOfWeek;

        switch (firstDayOfWeekEnum) {
            case sunday:
                firstDayOfWeek = Calendar.SUNDAY;
                break;
            case monday:
                firstDayOfWeek = Calendar.MONDAY;
                break;
            default:
                firstDayOfWeek = Calendar.MONDAY;
        }

        return firstDayOfWeek;
    }

    /**
     * Returns the first day of week used by schedules as an enum value.
     */
    public static FirstDayOfWeekEnum getFirstDayOfWeek() {
        FirstDayOfWeekEnum firstDayOfWeek;
        // Only Calendar.SUNDAY gives sunday; every other value of getFirstDayOfweek gives monday.
        if (getFirstDayOfweek() == Calendar.SUNDAY) {
            firstDayOfWeek = FirstDayOfWeekEnum.sunday;
        } else {
            firstDayOfWeek = FirstDayOfWeekEnum.monday;
        }
        return firstDayOfWeek;
    }

    /*
     * Helper method to create maps for days of week
     */
    private static void initDayMaps() {
        // Short names come from the default locale, indexed by Calendar constants (1 = Sunday, 2 =
        // Monday through 7 = Saturday), so Monday to Saturday become 1 to 6.
        String[] ws = new DateFormatSymbols().getShortWeekdays();
        for (int i = 2; i < ws.length; i++) {
            dayNumber2DayWeek.put(i - 1, ws[i]);
            dayWeek2DayNumber.put(ws[i], i - 1);
        }
        // Sunday is the seventh day
        dayNumber2DayWeek.put(7, ws[1]);
        dayWeek2DayNumber.put(ws[1], 7);
    }

    private static Locale getSystemLocale() {
        return Locale.getDefault();
    }

    private static int getFirstDayOfweek() {
        // Fixed to Calendar.MONDAY regardless of locale. The Monday/Sunday shifting in this class,
        // getWeekdayNames and getFirstDayOfWeek all read this value.
        return Calendar.MONDAY;

    }


    /**
     * Check is it interval mode.
     */
    public static boolean isIntervalMode(OMSchedule schedule) {
        // Every kind except arrivals counts as interval-based; for arrivals, getDefaultWeekSlice
        // makes start and end equal.
        return schedule.getDefines() != DefinesEnum.ARRIVALS_SCHEDULE;
    }

    /**
     * Check is schedule invoke date time format.
     */
    public static boolean isDateTimeFormat(OMSchedule schedule) {
        return isDateTimeFormat(schedule.getDefines(), schedule.getSnapTo());
    }

    /**
     * Check is schedule invoke date time format.
     */
    public static boolean isDateTimeFormat(DefinesEnum define, SnapToEnum snapTo) {
        // Non-custom schedules always use the date-time format; custom ones use it only when
        // snapped to a date.
        return define != DefinesEnum.CUSTOM_SCHEDULE || isSnapToDate(snapTo);
    }

    /**
     * Check is time format.
     */
    public static boolean isSnapToDate(SnapToEnum snapTo) {
        switch (snapTo) {
            case START_DATE:
            case REFERENCE_DATE:
                return true;
            case START_TIME:
            case REFERENCE_TIME:
                return false;
            default:
                // Unlisted constants throw, so a new SnapToEnum constant must be handled in this
                // switch, in isSnapToStart and in getPreviewStartDate.
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Check if schedule should be invoked immediate after start.
     */
    public static boolean isSnapToStart(SnapToEnum snapTo) {
        switch (snapTo) {
            case START_TIME:
            case START_DATE:
                return true;
            case REFERENCE_TIME:
            case REFERENCE_DATE:
                return false;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Check if a custom schedule loaded from database snaps to the reference date.
     */
    public static boolean isLoadSnapToFromDB(OMSchedule schedule) {
        // All three must hold: loaded from a database, a custom schedule, and snapped to the
        // reference date.
        return (schedule.isLoadFromDatabase() && schedule.getDefines() == DefinesEnum.CUSTOM_SCHEDULE
                && schedule.getSnapTo() == SnapToEnum.REFERENCE_DATE);
    }

    public static long getRepeatTimeInMilliseconds(OMSchedule schedule) {
        if (schedule.getDefines() == DefinesEnum.CUSTOM_SCHEDULE) {
            // Custom schedules repeat with their own period; every other kind repeats with the
            // weeks unit's length.
            return schedule.getRepeatTime();
        }
        return TimeUnitsIntervalEnum.weeks.getMilliseconds();
    }

    /**
     * Return static schedule value, depending on schedule type.
     */
    public static Object getStaticValue(OMSchedule schedule) {

        // Only availability schedules have a static value, Boolean.TRUE; every other kind returns
        // null.
        if (schedule.getDefines() == DefinesEnum.AVAILABILITY_SCHEDULE) {
            return Boolean.TRUE;
        }
        return null;
    }

    /**
     *  Get start day
     */
    public static long getCurrentDayAtStart() {
        // Midnight of today in the system time zone, as epoch milliseconds.
        return LocalDate.now()
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    /**
     * Get time when schedule should start invoke intervals
     */
    public static long getPreviewStartDate(final OMSchedule schedule, boolean isImmediateAfterStart, SnapToEnum snapTo,
                                           long referenceDate, IUnitValue<Long, TimeUnits> referenceTime) {
        // Model start date from ModelUtilities, with today's midnight passed as the fallback.
        long startDate = ModelUtilities.getModelStartDate(schedule, getCurrentDayAtStart());
        // When intervals are not invoked immediately after start, snapTo is ignored.
        if (!isImmediateAfterStart) {
            return startDate;
        }
        switch (snapTo) {
            case START_TIME:
            case START_DATE:
                return startDate;
            case REFERENCE_TIME:
                // The reference time is an offset from the model start; a two-hour reference time
                // that converts to 7,200,000 ms adds exactly that.
                return startDate + getUnitValueInMillis(referenceTime);
            case REFERENCE_DATE:
                // The reference date is an absolute instant and replaces the model start entirely.
                return referenceDate;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Get unit value in millis
     */
    public static long getUnitValueInMillis(IUnitValue<Long, TimeUnits> unitValue) {
        // The unit is mapped to engine units. Anything that is not an engine TimeUnits yields 0,
        // so a non-time unit adds no offset.
        IUnits iTu = EngineConstantEnums.getEngineUnits(unitValue.getUnit());
        if (iTu instanceof com.miremex.engine.TimeUnits) {
            com.miremex.engine.TimeUnits timeUnits = (com.miremex.engine.TimeUnits) iTu;
            return unitValue.getValue() * timeUnits.toMilliseconds();
        }

        return 0;


    }

    /**
     * Check value not coded
     */
    public static boolean isCodeValue(String fromTableValue, ValueTypeEnum valueType) {
        // Returns true when the text is not a literal of the type, so "1" counts as code for onOff
        // and "true" counts as code for double_. Unlisted types throw.
        switch (valueType) {
            case onOff:
                return !tryParseBooleanValue(fromTableValue).isPresent();
            case double_:
            case integer:
                return !tryParseDoubleValue(fromTableValue).isPresent();
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Looks for a model in od up the hierarchy checking if model has any experiment.
     * If model has an experiment takes start date from it, otherwise
     * calls util method to get reference date for model.
     *
     * @param od object for which to get model
     * @return model start date
     */
    public static long getModelStartDate(OMAbstractModelElement od) {
        OMModel m = ModelUtilities.getModel(od);
        // Without a model, today's midnight is returned.
        if (m == null)
            return getCurrentDayAtStart();
        // Only the first experiment is used. Its initial date has its time dropped through
        // UtilitiesCommon.dropTime with a fresh Calendar; the cast requires that element to be an
        // OMExperiment.
        OMExperiment e = (OMExperiment) m.getExperiments().stream().findFirst().orElse(null);
        if (e != null) {
            Date modelStartDate = UtilitiesCommon.dropTime(e.getModelTimeProperties().getInitialDate(),
                    Calendar.getInstance());
            return modelStartDate.getTime();
        } else
            return ModelUtilities.getModelStartDate(od, getCurrentDayAtStart());
    }

}
