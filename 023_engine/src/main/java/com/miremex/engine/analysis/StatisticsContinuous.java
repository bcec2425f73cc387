package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.BaseExporter;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.TextSource;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueWriter;

import java.io.Serializable;

/**
 * Time-weighted statistics over a step function: each added value holds from its own time until
 * the time of the next add. For example, add(2, 0) then add(4, 10) makes the value 2 on [0, 10)
 * and 4 from 10 onward.
 */
public class StatisticsContinuous extends BaseExporter implements Serializable {
    private static final long serialVersionUID = 226695909222961877L;

    // CSV label для сохранения StatisticsContinuous (не все поля нужно сохранять)
    private static final String MEAN_LABEL           = "\"Mean\";";
    private static final String MAX_LABEL            = "\"Max\";";
    private static final String MIN_LABEL            = "\"Min\";";
    private static final String DEVIATION_LABEL      = "\"Deviation\";";
    private static final String START_TIME_LABEL     = "\"Start Time\";";
    private static final String LAST_TIME_LABEL      = "\"Last Time\";";
    private static final String LAST_VALUE_LABEL     = "\"Last Value\";";

    /** Число зафиксированных значений. */
    protected int count;
    /** Минимальное значение. */
    protected double min;
    /** Максимальное значение. */
    protected double max;

    private double lastValue;
    private double lastTime;
    private double startTime;
    private double square;
    private double integral;

    private DataUpdater_xjal updater;

    /**
     * Создает новый статистик.
     */
    public StatisticsContinuous() {
        this(null);
    }

    /**
     * Создает новый статистик.
     * <p>Модификатор ({@link DataUpdater_xjal}) {@code updater} вызывается при каждом вызове {@link #update()}.</p>
     *
     * @param updater модификатор данных, вызываемый для обновления данных; если {@code null}, используется модификатор
     *                по умолчанию
     */
    public StatisticsContinuous(DataUpdater_xjal updater) {
        // A null updater is replaced here, so update() never calls through null.
        this.updater = (updater != null) ? updater : DataUpdater_xjal.DEFAULT;
        // Also initializes min and max to the infinities the accessors document for the empty
        // state.
        reset();
    }

    /**
     * Заменяет модификатор данных этого объекта на модификатор по умолчанию.
     */
    @MireMexInternalCodegenAPI
    public void destroyUpdater_xjal() {
        updater = DataUpdater_xjal.DEFAULT;
    }

    /**
     * Возвращает число значений.
     *
     * @return число значений
     */
    public int count() {
        return count;
    }

    /**
     * Возвращает минимальное значение.
     *
     * @return минимальное значение или положительная бесконечность, если значений нет
     */
    public double min() {
        return min;
    }

    /**
     * Возвращает максимальное значение.
     *
     * @return максимальное значение или отрицательная бесконечность, если значений нет
     */
    public double max() {
        return max;
    }

    /**
     * Возвращает среднее значение с последнего сброса статистики.
     * Результирующее среднее значение рассчитывается путем деления интеграла с последнего сброса на продолжительность
     * периода с последнего сброса до последнего значения.
     *
     * @return среднее значение или ноль, если значений нет
     * @see #mean(double time)
     */
    public synchronized double mean() {
        return mean(lastTime);
    }

    /**
     * Возвращает среднее значение с последнего сброса статистики до указанного времени.
     * Такой результат рассчитывается путем деления интеграла с последнего сброса до указанного времени на
     * продолжительность периода с последнего сброса до указанного времени.
     *
     * @param time целевое время
     * @return среднее значение или ноль, если значений не зафиксировано
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     * @see #add(double val, double time)
     * @see #mean()
     */
    public synchronized double mean(double time) {
        // Returns before checkTime, so any time is accepted while the statistics are empty.
        if (count == 0) return 0;
        checkTime(time);
        // A zero-length period would give 0/0, so the last value is returned instead.
        if (time == startTime) return lastValue;
        // The last value is extended from lastTime to time. With add(2, 0) and add(4, 10),
        // mean(15) = (20 + 4*5) / 15 = 40/15 ≈ 2.667.
        return (integral + lastValue * (time - lastTime)) / (time - startTime);
    }

    /**
     * Возвращает дисперсию с последнего сброса статистики.
     * Результирующая дисперсия рассчитывается путем деления интеграла функции квадрата значения статистики на
     * продолжительность периода с последнего сброса до последнего значения, минус квадрат среднего значения.
     *
     * @return дисперсия или ноль, если значений не зафиксировано
     */
    public synchronized double variance() {
        return variance(lastTime);
    }

    /**
     * Возвращает дисперсию с последнего сброса до указанного времени.
     * Такой результат рассчитывается путем деления интеграла функции квадрата значения статистики с последнего
     * сброса до указанного момента времени на продолжительность периода с последнего сброса до указанного
     * момента времени, минус квадрат среднего значения.
     *
     * @param time целевое время
     * @return дисперсия или ноль, если значений нет или указанное время совпадает со временем первого значения
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     */
    public synchronized double variance(double time) {
        if (count == 0) return 0;
        checkTime(time);
        // A zero-length period has no spread and would otherwise divide by zero.
        if (time == startTime) return 0;
        double mean = mean(time);
        // Time-weighted mean of squares minus the squared mean. In the mean() example, square is
        // 40, so at 15: (40 + 16*5)/15 - (40/15)² = 8 - 7.111 ≈ 0.889.
        return ((square + lastValue * lastValue * (time - lastTime)) / (time - startTime)) - (mean * mean);
    }

    /**
     * Возвращает стандартное отклонение с последнего сброса статистики.
     * @return стандартное отклонение или ноль, если значений нет
     * @see #deviation(double time)
     * @see #variance()
     */
    public synchronized double deviation() {
        return deviation(lastTime);
    }

    /**
     * Возвращает стандартное отклонение с последнего сброса до указанного времени.
     *
     * @param time целевое время
     * @return стандартное отклонение или ноль, если значений нет или указанное время совпадает со временем первого значения
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     * @see #variance(double time)
     */
    public double deviation(double time) {
        // Not synchronized itself; the locking happens inside variance(time).
        return Math.sqrt(variance(time));
    }

    /**
     * Возвращает 95% доверительный интервал для среднего значения.
     * @return 95% доверительный интервал или положительная бесконечность, если данных недостаточно
     * @see #meanConfidence(double time)
     */
    public synchronized double meanConfidence() {
        return meanConfidence(lastTime);
    }

    /**
     * Возвращает 95% доверительный интервал с последнего сброса статистики до указанного времени.
     *
     * @param time целевое время
     * @return 95% доверительный интервал или положительная бесконечность, если значений меньше двух или указанное
     * время совпадает со временем первого значения
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     */
    public synchronized double meanConfidence(double time) {
        if (count == 0) return Double.POSITIVE_INFINITY;
        checkTime(time);
        if (time == startTime) return Double.POSITIVE_INFINITY;
        // The interval is scaled by elapsed duration, not by count. For example, a deviation of 2
        // over 16 time units gives 1.96*2/4 = 0.98.
        if (count < 2) return Double.POSITIVE_INFINITY;
        return 1.96 * deviation(time) / Math.sqrt(time - startTime);
    }

    /**
     * Возвращает интеграл значений с течением времени.
     * @return интеграл значения или ноль, если значений нет
     * @see #integral(double time)
     * @see #add(double val, double time)
     */
    public synchronized double integral() {
        return integral(lastTime);
    }

    /**
     * Возвращает интеграл значений с течением времени до указанного момента времени.
     *
     * @param time целевое время
     * @return интеграл значения или ноль, если значений нет
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     */
    public synchronized double integral(double time) {
        if (count == 0) return 0;
        checkTime(time);
        // Extends the last value to the requested time without storing it, so later adds are
        // unaffected.
        return integral + lastValue * (time - lastTime);
    }

    /**
     * Сбрасывает все значения.
     */
    public synchronized void reset() {
        // startTime, lastTime and lastValue are left as they are; the next add overwrites them
        // because count is 0.
        count = 0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        integral = 0;
        square = 0;
    }

    /**
     * Добавляет новое значение в указанное время.
     *
     * @param val  добавляемое значение
     * @param time время значения
     * @throws RuntimeException если указанное время предшествует времени фиксации последнего значения
     */
    public synchronized void add(double val, double time) {
        // Infinite values are accepted; only NaN is rejected.
        if (Double.isNaN(val)) {
            throw new RuntimeException(String.format(UiMessages.nanValueError, val));
        }
        // The first value sets lastTime to its own time, so the increments below add zero whatever
        // stale lastValue is left over from before reset.
        if (count == 0) {
            startTime = time;
            lastTime = time;
        } else {
            // An equal time is allowed; the earlier value at that time then gets zero weight.
            checkTime(time);
        }
        count++;
        // Must use the previous value before it is replaced below, because that value held over
        // the interval just ended.
        integral += (time - lastTime) * lastValue;
        square += (time - lastTime) * lastValue * lastValue;
        lastTime = time;
        lastValue = val;
        if (val < min) min = val;
        if (val > max) max = val;
    }

    /**
     * Обновляет данные при помощи назначенного модификатора.
     *
     * @see #StatisticsContinuous(DataUpdater_xjal updater)
     */
    public void update() {
        updater.update(this);
    }

    /**
     * Возвращает строковое представление содержимого данных.
     *
     * @return строковое представление
     */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(UiMessages.countLabel).append('\t').append(Utilities.format(count())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.meanLabel).append('\t').append(Utilities.format(mean())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.minLabel).append('\t').append(Utilities.format(min())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.maxLabel).append('\t').append(Utilities.format(max())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.deviationLabel).append('\t').append(Utilities.format(deviation())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.meanConfidenceLabel).append('\t').append(Utilities.format(meanConfidence())).append(EngineUtils.lineSeparator);
        sb.append(UiMessages.integralLabel).append('\t').append(Utilities.format(integral())).append(EngineUtils.lineSeparator);
        return sb.toString();
    }

    /**
     * The line order here is the order exportValue reads. The start, last-time and last-value
     * lines are written only when count > 0, and are read back under the same condition.
     */
    @Override
    protected void exportFlag(ValueWriter out, boolean nextValue) {
        out.writeString("\"Count\";");
        out.writeIntLine(count());

        out.writeString(MEAN_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(mean()));

        out.writeString(MIN_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(min()));

        out.writeString(MAX_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(max()));

        out.writeString(DEVIATION_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(deviation()));

        out.writeString("\"Mean confidence\";");
        out.writeStringLine(ChartDataCsv.formatDouble(meanConfidence()));

        out.writeString("\"Integral\";");
        out.writeStringLine(ChartDataCsv.formatDouble(integral()));

        if (count > 0) {
            out.writeString(START_TIME_LABEL);
            out.writeStringLine(ChartDataCsv.formatDouble(startTime));

            out.writeString(LAST_TIME_LABEL);
            out.writeStringLine(ChartDataCsv.formatDouble(lastTime));

            out.writeString(LAST_VALUE_LABEL);
            out.writeStringLine(ChartDataCsv.formatDouble(lastValue));
        }

        if (nextValue) out.writeLine();
    }

    @Override
    protected String exportValue(TextSource in) throws Exception {
        // Count is read before reset() and restored afterwards, because reset() zeroes it.
        int count = ChartDataCsv.readIntField("\"Count\";", in.read());
        reset();
        this.count = count;

        // Mean and deviation are not stored; they are read only to rebuild square below.
        double mean = ChartDataCsv.readDoubleField(MEAN_LABEL, in.read());

        this.min = ChartDataCsv.readDoubleField(MIN_LABEL, in.read());
        this.max = ChartDataCsv.readDoubleField(MAX_LABEL, in.read());
        double deviation = ChartDataCsv.readDoubleField(DEVIATION_LABEL, in.read());

        // The line is consumed unchecked, to keep the reader aligned with exportFlag's order.
        in.read(); // пропускаем доверительный интервал (вычисляется)
        this.integral = ChartDataCsv.readDoubleField("\"Integral\";", in.read());

        if (this.count > 0) {

            this.startTime = ChartDataCsv.readDoubleField(START_TIME_LABEL, in.read());
            this.lastTime = ChartDataCsv.readDoubleField(LAST_TIME_LABEL, in.read());
            this.lastValue = ChartDataCsv.readDoubleField(LAST_VALUE_LABEL, in.read());
            // Variance + mean² is the mean of squares, so multiplying by the duration gives
            // square. For example, mean 2, deviation 1 and duration 10 give (1 + 4)*10 = 50. A
            // zero duration yields 0, as in add.
            this.square = (this.startTime == this.lastTime) ? 0 : (deviation * deviation + mean * mean)
                    * (this.lastTime - this.startTime);
        } else {

            // Empty state. These values are ignored until the next add, because count is 0.
            this.startTime = 0;
            this.lastTime = 0;
            this.lastValue = 0;
            this.square = 0;
        }
        // The line after the record is returned unchanged; an empty line or end of input gives
        // null.
        String attachedLine = in.read();
        return (attachedLine == null || attachedLine.length() == 0) ? null : attachedLine;
    }

    private void checkTime(double time) {
        // Written as a negation so that a NaN time is rejected too, since every comparison with
        // NaN is false.
        if (!(time >= lastTime))
            throw new RuntimeException(String.format(UiMessages.timeBeforeLastTimeError, Utilities.format(time), Utilities.format(lastTime)));
    }
}
