/*
 * Reads a query result column by column and turns it into engine objects: a TableFunction, custom
 * distributions, or the start/end times and values of a Schedule. Each public method opens a
 * result set through openResultSet, transposes its rows into per-column arrays with readColumns,
 * and converts those arrays to the numeric, enum or timestamp form the target constructor needs.
 * SQLException and cast failures are mapped to utilities.error with a message naming the expected
 * column type. The query source (setSqlQuery, or the DSL query with setColumns) must be configured
 * before any build or fill call, while setOwner affects only the distribution builders.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.CustomDistributionAbstract;
import com.miremex.engine.CustomDistributionContinuous;
import com.miremex.engine.CustomDistributionDiscrete;
import com.miremex.engine.CustomDistributionOptions;
import com.miremex.engine.Schedule;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.mysema.query.types.Expression;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for building table functions, schedules and custom distributions from database data.<br/>
 *
 * Each column of the query result is read as an array of values and used in column order.
 */
@MireMexInternalAPI
public class TableElementDatabaseBuilder {
    private final Utilities utilities;
    /**
     * Used when query is null; it is also the text reported when a result cell is SQL NULL.
     */
    private String sqlQuery;
    /**
     * When non-null, takes precedence over sqlQuery in openResultSet, and its results are
     * restricted to the columns field.
     */
    private SelectQuery query;
    private Expression<?>[] columns;
    /**
     * Optional; when set, each built distribution gets the owner's default random generator.
     */
    private Utilities owner;
    private Object[] sqlParams;
    /**
     * 604,800,000 ms, used by fillWeekOffsets both as a duration limit and as the amount
     * subtracted when an end falls past the week.
     */
    static long weekMillis = 7L * 24 * 60 * 60 * 1000;
    /**
     * 86,400,000 ms; the product fits in int before widening to long. fillSelectedDays uses this
     * field both as its range limit and as the spacing between selected days.
     */
    static long dayMillis = 24 * 60 * 60 * 1000;

    public TableElementDatabaseBuilder(Utilities utilities) {
        this.utilities = utilities;
    }

    public TableElementDatabaseBuilder setOwner(Utilities owner){
        this.owner = owner;
        return this;
    }

    /**
     * Parameters are kept as given and passed positionally to utilities.prepareStatement on each
     * build call, so the query is re-executed every time.
     */
    public TableElementDatabaseBuilder setSqlQuery(String query, Object... parameters) {
        this.sqlQuery = query;
        this.sqlParams = parameters;
        return this;
    }
    
    public TableElementDatabaseBuilder setColumns(Expression<?>... columns) {
        this.columns = columns;
        return this;
    }

    /**
     * Needs at least two numeric columns: column 0 supplies the x values and column 1 the y
     * values, row by row, so the row order of the query decides the order of the points.
     */
    public TableFunction buildTableFunction(TableFunction.InterpolationType interpolation,
                                                   int extrapolationDegree,
                                                   TableFunction.OutOfRangeAction outOfRangeAction, double rangeValue){

        try {
            Object[][] data = readColumns(openResultSet());
            double[] xs = toDoubleArray(data[0]);
            double[] ys = toDoubleArray(data[1]);
            return new TableFunction(xs, ys, interpolation, extrapolationDegree, outOfRangeAction, rangeValue);
        }
        catch(SQLException e){
            throw utilities.error(e, Messages.DATABASE_QUERY_FAILED);
        }
        catch(ClassCastException e){
            throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, double.class.getName()));
        }
    }

    /**
     * Column layout is start, end, value when hasEnd, otherwise start, value. Slots are computed
     * into starts/ends by the mode chosen in dispatchScheduleFill, then the value column is
     * repeated to the slot count so each slot lines up with its value.
     */
    public void fillSchedule(Schedule schedule, Class<?> type, Object rowMessage, boolean isWeekStartSunday,
                              long weekDuration, boolean hasEnd, boolean isNumericTime, boolean isAbsoluteTime, long multiplier,
                              boolean afterSimulationStart, boolean[] dayofWeek){
        try {
            Object[][] data = readColumns(openResultSet());
            // Day-of-week multiplication applies only to non-numeric time, so numeric schedules
            // always get one slot per row.
            int size = countScheduleSlots(data[0].length, isNumericTime ? null : dayofWeek);
            long[] starts = new long[size];
            long[] ends = hasEnd ? new long[size] : null;
            // Called before expandValues because its own handlers report column type problems in
            // the time columns; only casts outside it (value column, first start timestamp) reach
            // the catch below. weekDuration is passed into the parameter named dayMillis.
            dispatchScheduleFill(schedule, data[0], hasEnd ? data[1] : null, starts, ends, isWeekStartSunday,
                    weekDuration, hasEnd, isNumericTime, isAbsoluteTime, multiplier, dayofWeek);
            schedule.lazyInit(starts, ends, expandValues(type, hasEnd ? data[2] : data[1], size, rowMessage),
                    afterSimulationStart ? startOfDayMillis(data[0]) : null);
        }
        catch(SQLException e){
            throw utilities.error(e, Messages.DATABASE_QUERY_FAILED);
        }
        catch(ClassCastException e){
            // Maps the boxed value type to its primitive name for the message; for any other type
            // the name stays as initialised.
            String name = "";
            if (type == Double.class) name = double.class.getName();
            else if (type == Integer.class) name = int.class.getName();
            else if (type == Boolean.class) name = boolean.class.getName();
            throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, name));
        }
    }

    /**
     * Epoch milliseconds of midnight, in the system default zone, of the first start timestamp;
     * null when the query returned no rows.
     */
    private Long startOfDayMillis(Object[] startColumn) {
        if (startColumn.length == 0) return null;
        return UtilitiesDatabaseBasic.getStartOfDay((Timestamp) startColumn[0]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Each row is repeated once per selected day. For example, 3 rows with Monday, Wednesday and
     * Friday selected give 9 slots, while a null or empty day array keeps the row count.
     */
    private int countScheduleSlots(int rowCount, boolean[] dayofWeek) {
        if (dayofWeek == null || dayofWeek.length == 0) return rowCount;
        int activeDays = 0;
        for (boolean day : dayofWeek) {
            if (day) activeDays++;
        }
        return rowCount * activeDays;
    }

    /**
     * With a row message, every slot gets that same message object and the value column is
     * ignored. Otherwise values repeat cyclically: values [a,b,c] and size 9 give
     * a,b,c,a,b,c,a,b,c, matching fillSelectedDays, which writes all rows once per selected day.
     * The repeat helpers assume size is a multiple of the column length, which holds because size
     * is rowCount times the active day count.
     */
    private Object[] expandValues(Class<?> type, Object[] valueColumn, int size, Object rowMsg) {
        if (rowMsg != null) {
            Object[] msgs = new Object[size];
            Arrays.fill(msgs, rowMsg);
            return msgs;
        }
        if (type == Double.class) return repeatDoubles(valueColumn, size);
        if (type == Integer.class) return repeatIntegers(valueColumn, size);
        if (type == Boolean.class) return repeatBooleans(valueColumn, size);
        return repeatObjects(valueColumn, size);
    }

    /**
     * Combinations not matched below, including DISCRETE with OPTIONS, leave distr null, and null
     * is returned. FREQUENCY_TABLE reads two columns, OBSERVED_SAMPLES one, and continuous RANGES
     * three.
     */
    public CustomDistributionAbstract buildCustomDistribution(String distType, String dataType){
        try {
            Object[][] data = readColumns(openResultSet());

            CustomDistributionAbstract distr = null;

            switch (distType) {
                case "CONTINUOUS":
                    switch (dataType) {
                        case "FREQUENCY_TABLE":
                            distr =
                                    new CustomDistributionContinuous(toDoubleArray(data[0]),
                                            toDoubleArray(data[1]));
                            break;
                        case "OBSERVED_SAMPLES":
                            distr = new CustomDistributionContinuous(toDoubleArray(data[0]));
                            break;
                        case "RANGES":
                            distr =
                                    new CustomDistributionContinuous(toDoubleArray(data[0]),
                                            toDoubleArray(data[1]),
                                            toDoubleArray(data[2]));

                            break;
                    }
                    break;
                case "DISCRETE":
                    switch (dataType){
                        case "OPTIONS":
                            break;
                        case "FREQUENCY_TABLE":
                            distr =
                                    new CustomDistributionDiscrete(toDoubleArray(data[0]),
                                            toDoubleArray(data[1]));
                            break;
                        case "OBSERVED_SAMPLES":
                            distr = new CustomDistributionDiscrete(toDoubleArray(data[0]));
                            break;
                    }
                    break;
            }

            if(distr != null && owner != null){
                distr.setRandom(owner.getDefaultRandomGenerator());
            }

            return distr;
        }
        catch(SQLException e){
            throw utilities.error(e, Messages.DATABASE_QUERY_FAILED);
        }
        catch(ClassCastException e){
            throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, double.class.getName()));
        }
    }

    /**
     * Column 0 holds enum constant names and column 1 the numeric weights. Names go through
     * Enum.valueOf, which matches exactly and is case-sensitive, so an unknown name raises
     * IllegalArgumentException, reported below as an invalid column value.
     */
    public <T extends Enum> CustomDistributionOptions<T> buildCustomDistributionOfOptions(Class<T> enumClass){

        try {
            Object[][] data = readColumns(openResultSet());
            CustomDistributionOptions distr =
                                    new CustomDistributionOptions(toEnums(data[0], enumClass),
                                                     toDoubleArray(data[1]));
            if(owner != null) distr.setRandom(owner.getDefaultRandomGenerator());
            return distr;
        }
        catch(SQLException e){
            throw utilities.error(e, Messages.DATABASE_QUERY_FAILED);
        }
        catch(ClassCastException e){
            throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, double.class.getName()));
        }
        catch (IllegalArgumentException e){
            throw utilities.error(e, SharedUtils.formatSafe(Messages.INVALID_COLUMN_VALUE, double.class.getName()));
        }
    }

    /**
     * Transposes the result into one Object array per column, in column order. Any SQL NULL cell
     * aborts with an error naming the query, so every returned element is non-null. An empty
     * result still yields columnCount arrays of length zero.
     */
    private Object[][] readColumns(ResultSet resultSet) throws SQLException {
        int columnCount = resultSet.getMetaData().getColumnCount();
        List<Object>[] res = new List[columnCount];
        for (int i = 0; i < columnCount; i++) {
            res[i] = new ArrayList<>();
        }
        while (resultSet.next()){
            for (int i = 1; i <= columnCount; i++) {
                Object obj = resultSet.getObject(i);
                if (obj != null){
                    res[i - 1].add(obj);
                } else throw utilities.error(Messages.NULL_VALUE_IN_QUERY_RESULT, sqlQuery);
            }
        }
        Object[][] res1 = new Object[columnCount][];
        for (int i = 0; i < columnCount; i++ ) res1[i] = toObjectArray(res[i]);
        return res1;

    }

    /**
     * The SQL path binds sqlParams into a prepared statement; the DSL path fetches only the
     * configured column expressions.
     */
    private ResultSet openResultSet() throws SQLException {
        if (query == null) {
            return utilities.prepareStatement(sqlQuery, sqlParams).executeQuery();
        }
        return query.getDSLQuery().getResults(columns);
    }

    private static Object[] toObjectArray(List<Object> list){
        int size = list.size();
        Object[] array = new Object[list.size()];
        for (int i = 0; i < size; i++ ) array[i] = list.get(i);
        return array;
    }

    private static long[] toLongArray(Object[] a){
        long[] res = new long[a.length];
        for (int i = 0; i < a.length; i++ ) res[i] = ((Number)a[i]).longValue();
        return res;
    }

    /**
     * Accepts any Number subclass (Integer, BigDecimal and so on) through doubleValue; a
     * non-numeric cell raises ClassCastException, which the callers turn into an
     * UNEXPECTED_COLUMN_TYPE error.
     */
    private static double[] toDoubleArray(Object[] a){
        double[] res = new double[a.length];
        for (int i = 0; i < a.length; i++ ) res[i] = ((Number)a[i]).doubleValue();
        return res;
    }

    private static int[] toIntArray(Object[] a){
        int[] res = new int[a.length];
        for (int i = 0; i < a.length; i++ ) res[i] = ((Number)a[i]).intValue();
        return res;
    }

    private static Double[] repeatDoubles(Object[] a, int size){
        Double[] res = new Double[size];
        int idx = 0;
        while (idx < size)
            for (Object o : a) {
                res[idx] = ((Number) o).doubleValue();
                idx += 1;
            }
        return res;
    }

    private static Integer[] repeatIntegers(Object[] a, int size){
        Integer[] res = new Integer[size];
        int idx = 0;
        while (idx < size)
            for (Object o : a) {
                res[idx] = ((Number) o).intValue();
                idx += 1;
            }
        return res;
    }

    private static Boolean[] repeatBooleans(Object[] a, int size){
        Boolean[] res = new Boolean[size];
        int idx = 0;
        while (idx < size)
            for (Object o : a) {
                res[idx] = (Boolean) o;
                idx += 1;
            }
        return res;
    }

    private static Object[] repeatObjects(Object[] a, int size){
        Object[] res = new Object[size];
        int idx = 0;
        while (idx < size)
            for (Object o : a) {
                res[idx] = o;
                idx += 1;
            }
        return res;
    }

    private static Enum[] toEnums(Object[] a, Class<? extends Enum> enumClass){
        Enum[] res = new Enum[a.length];
        Enum[] constants = enumClass.getEnumConstants();
        for (int i = 0; i < a.length; i++ ) res[i] = Enum.valueOf(enumClass, a[i].toString());
        return res;
    }

    /**
     * Linear, case-sensitive search by constant name; returns null when no constant matches.
     */
    private static Enum findEnum(Enum[] constants, String value){
        for (int i = 0; i < constants.length; i++){
            if (constants[i].name().equals(value)) return constants[i];
        }
        return null;
    }

    /**
     * Chooses one of four time interpretations: numeric values scaled by multiplier when numeric
     * and not absolute; timestamps relative to the first day when numeric and absolute;
     * time-of-day copied onto selected weekdays when not numeric and dayofWeek is given; offsets
     * from the start of each row's week otherwise. Here dayMillis shadows the static field and
     * carries the caller's weekDuration.
     */
    private void dispatchScheduleFill(Schedule schedule, Object[] starts, Object[] ends, long[] startMillis, long[] endMillis,
                                        boolean isWeekStartSunday, long dayMillis, boolean hasEnd, boolean isNumericTime,
                                        boolean isAbsoluteTime, long multiplier, boolean[] dayofWeek) {
        if (isNumericTime) {
            if (!isAbsoluteTime) {
                try {
                    fillNumericTimes(schedule, starts, ends, startMillis, endMillis, dayMillis, hasEnd, multiplier);
                } catch (ClassCastException e) {
                    throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, double.class.getName()));
                }
            } else {
                try {
                    fillTimestampTimes(schedule, starts, ends, startMillis, endMillis, isWeekStartSunday, dayMillis, hasEnd);
                } catch (ClassCastException e) {
                    throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, java.util.Date.class.getName()));
                }
            }
        } else {
            if (dayofWeek != null) {
                try {
                    fillSelectedDays(schedule, starts, ends, startMillis, endMillis, hasEnd, dayofWeek);
                } catch (ClassCastException e) {
                    throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, java.util.Date.class.getName()));
                }
            } else {
                try {
                    fillWeekOffsets(schedule, starts, ends, startMillis, endMillis, isWeekStartSunday, hasEnd);
                } catch (ClassCastException e) {
                    throw utilities.error(e, SharedUtils.formatSafe(Messages.UNEXPECTED_COLUMN_TYPE, java.util.Date.class.getName()));
                }
            }
        }
    }

    /**
     * Each time is the raw number times multiplier; for example 8 with a multiplier of 3,600,000
     * gives 28,800,000 ms. Only values strictly greater than the limit passed in trigger the
     * out-of-range error, so a time equal to the limit is accepted.
     */
    private void fillNumericTimes(Schedule schedule, Object[] starts, Object[] ends, long[] startMillis, long[] endMillis,
                                    long dayMillis, boolean hasEnd, long multiplier) {
        for (int i = 0; i < starts.length; i++) {
            startMillis[i] = ((Number) starts[i]).longValue() * multiplier;
            if (startMillis[i] > dayMillis) utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
            if (hasEnd) {
                endMillis[i] = ((Number) ends[i]).longValue() * multiplier;
                if (endMillis[i] > dayMillis) utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
            }
        }
    }

    /**
     * Needs at least one row, since starts[0] is read directly. The span from the first start to
     * the last end (or last start without ends) is compared in absolute value against the limit,
     * so rows out of order are still measured. All times are then converted relative to midnight
     * of the first start's day.
     */
    private void fillTimestampTimes(Schedule schedule, Object[] starts, Object[] ends, long[] startMillis, long[] endMillis,
                                      boolean isWeekStartSunday, long weekMillis, boolean hasEnd) {
        Timestamp first = ((Timestamp) starts[0]);
        Timestamp last = hasEnd ? (Timestamp) ends[ends.length - 1] : (Timestamp) starts[starts.length - 1];
        if (Math.abs(Duration.between(last.toLocalDateTime(), first.toLocalDateTime()).toMillis()) > weekMillis) {
            utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
        }
        LocalDateTime refTime = UtilitiesDatabaseBasic.getStartOfDay(first);
        for (int i = 0; i < starts.length; i++) {
            Timestamp ts = (Timestamp) starts[i];
            startMillis[i] = UtilitiesDatabaseBasic.convertToRelativeTime(ts, refTime, weekMillis);
            if (hasEnd) {
                Timestamp te = (Timestamp) ends[i];
                endMillis[i] = UtilitiesDatabaseBasic.convertToRelativeTime(te, refTime, weekMillis);
            }
        }
    }

    /**
     * Offsets are measured from midnight of the first row's day, so rows are expected to fall on
     * that day; an offset above 86,400,000 triggers the range error. Each selected day index d
     * then gets a full block of rows shifted by d days. For example, a 09:00 row (32,400,000) with
     * only index 2 selected becomes 32,400,000 + 2 × 86,400,000 = 205,200,000.
     */
    private void fillSelectedDays(Schedule schedule, Object[] starts, Object[] ends, long[] startMillis, long[] endMillis,
                                    boolean hasEnd, boolean[] dayofWeek) {
        LocalDateTime startOfDay = UtilitiesDatabaseBasic.getStartOfDay((Timestamp) starts[0]);
        long[] dayStarts = new long[starts.length];
        long[] dayEnds = hasEnd ? new long[ends.length] : null;
        for (int i = 0; i < starts.length; i++) {
            dayStarts[i] = Duration.between(startOfDay, ((Timestamp) starts[i]).toLocalDateTime()).toMillis();
            if (dayStarts[i] > dayMillis) utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
            if (hasEnd) {
                dayEnds[i] = Duration.between(startOfDay, ((Timestamp) ends[i]).toLocalDateTime()).toMillis();
                if (dayEnds[i] > dayMillis) utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
            }
        }
        // Offset into the output arrays; it advances by the row count per selected day, so blocks
        // are laid out in day-index order.
        int filled = 0;
        for (int day = 0; day < dayofWeek.length; day++) {
            if (dayofWeek[day]) {
                for (int i = 0; i < starts.length; i++) {
                    startMillis[i + filled] = dayStarts[i] + dayMillis * day;
                    if (hasEnd) endMillis[i + filled] = dayEnds[i] + dayMillis * day;
                }
                filled += starts.length;
            }
        }
    }

    /**
     * Each row is measured from midnight of the most recent Sunday or Monday on or before its own
     * start. Ends use the same anchor, so an end in the following week exceeds the week length and
     * is wrapped by subtracting it. For example, with a Monday start of week, Sunday 22:00 gives
     * 597,600,000, and an end on the next Monday at 02:00 gives 612,000,000, which becomes
     * 7,200,000.
     */
    private void fillWeekOffsets(Schedule schedule, Object[] starts, Object[] ends, long[] startMillis, long[] endMillis,
                                   boolean isWeekStartSunday, boolean hasEnd) {
        for (int i = 0; i < starts.length; i++) {
            LocalDateTime startTime = ((Timestamp) starts[i]).toLocalDateTime();
            LocalDateTime weekStart = startTime.with(TemporalAdjusters.previousOrSame(
                    isWeekStartSunday ? DayOfWeek.SUNDAY : DayOfWeek.MONDAY)).toLocalDate().atStartOfDay();
            startMillis[i] = Duration.between(weekStart, startTime).toMillis();
            if (hasEnd) {
                endMillis[i] = Duration.between(weekStart, ((Timestamp) ends[i]).toLocalDateTime()).toMillis();
                // Rejects only slots whose duration is longer than a week; the wrap on the next
                // line keeps ends within the week.
                if (endMillis[i] - startMillis[i] > weekMillis) utilities.error(Messages.SCHEDULE_TIME_OUT_OF_RANGE, schedule.getNameForWarning());
                if (endMillis[i] > weekMillis) endMillis[i] -= weekMillis;
            }
        }
    }
}
