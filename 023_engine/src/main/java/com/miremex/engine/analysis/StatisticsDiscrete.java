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
 * Собирает простые статистические данные.
 * <p>Этот класс обеспечивает вычисление:</p>
 * <ul>
 * <li>текущие значения: {@link #count()} и {@link #sum()};</li>
 * <li>среднее значение: {@link #mean()};</li>
 * <li>дисперсию: {@link #variance()}</li>
 * <li>стандартное отклонение: {@link #deviation()}</li>
 * </ul>
 * по всем переданным значениям.
 * При добавлении новых значений статистик автоматически захватывает минимальное и максимальное значения.
 * <p>Этот класс напоминает {@link StatisticsContinuous}.
 * Тем не менее классы не являются взаимозаменяемыми.</p>
 * @see StatisticsContinuous
 */
public class StatisticsDiscrete extends BaseExporter implements Serializable{
    private static final long serialVersionUID = 952432677804061163L;

    // CSV label для сохранения StatisticsDiscrete (не все поля нужно сохранять)
    private static final String SUM_LABEL            = "\"Sum\";";
    private static final String DEVIATION_LABEL      = "\"Deviation\";";
    private static final String MAX_LABEL            = "\"Max\";";
    private static final String MIN_LABEL            = "\"Min\";";

    /** Число зафиксированных значений. */
    protected int count;
    /** Минимальное значение. */
    protected double min;
    /** Максимальное значение. */
    protected double max;

    /**
     * Everything except min and max is derived from the running sum and sum of squares.
     */
    private double sum;
    private double square;

    /**
     * Таблица для коэффициентов Стьюдента (t)
     */
	private static final double[][] STUDENT = new double[][] {
		{4, 2.776}, {5, 2.571}, {6, 2.447}, {7, 2.365}, {8,   2.306},
		{9, 2.262}, {10, 2.228},{11, 2.201},{12, 2.179},{13,  2.16}, 
		{14,2.145},{15, 2.131},{16, 2.12},{18, 2.103}, {20,   2.086},
		{25, 2.060},{30, 2.042},{35, 2.03},{40, 2.021},{45,  2.014},
		{50, 2.008}, {60, 2.000},{70, 1.995},{80, 1.99},{90, 1.987},
		{100, 1.984}
	};
    
    private DataUpdater_xjal updater;

    /**
     * Создает новый статистик.
     */
    public StatisticsDiscrete() {
        this(null);
    }

    /**
     * Создает новый статистик.
     * <p>Модификатор ({@link DataUpdater_xjal}) {@code updater} вызывается при каждом вызове {@link #update()}.</p>
     *
     * @param updater модификатор данных, вызываемый для обновления данных; если {@code null}, используется модификатор
     *                по умолчанию
     */
    public StatisticsDiscrete(DataUpdater_xjal updater) {
        this.updater = (updater != null) ? updater : DataUpdater_xjal.DEFAULT;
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
     * Возвращает среднее значение.
     *
     * @return среднее значение или ноль, если значений нет
     */
    public synchronized double mean() {
        return (count == 0) ? 0 : sum / count;
    }

    /**
     * Возвращает дисперсию.
     *
     * @return дисперсию или ноль, если данных меньше двух
     */
    public synchronized double variance() {
        if (count < 2) return 0;
        double mean = mean();
        // Sample variance: (mean of squares - mean²) scaled by n/(n-1). For the values 1 and 3:
        // (10/2 - 4)*2/1 = 2. The clamp keeps a slightly negative rounding result out of the sqrt
        // in deviation().
        return Math.max(0, ((square / count - mean * mean) * count / (count - 1)));
    }

    /**
     * Возвращает стандартное отклонение.
     * @return стандартное отклонение или ноль, если данных меньше двух
     * @see #variance()
     */
    public double deviation() {
        return Math.sqrt(variance());
    }
    
    /**
     * Возвращает 95% доверительный интервал для среднего значения по таблице коэффициентов Стьюдента.
     * @return 95% доверительный интервал или ноль, если значений нет, и положительная бесконечность, если значениe одно
     * @see #mean()
     */
    public synchronized double meanConfidence() {
    	// Unlike StatisticsContinuous, an empty statistic gives 0 here, not infinity.
    	if (count == 0) return 0;
    	if (count < 2) return Double.POSITIVE_INFINITY;
    	double t_distr = 1.960;
    	// Standard error of the mean.
    	double z = deviation() / (Math.sqrt(count)); 
    	// Takes the first row whose first column is not less than count - 1, so the table
    	// must stay sorted by that column. For count = 5, count - 1 = 4 selects {4, 2.776}; counts
    	// 2 to 5 all use 2.776.
    	for (int i = 0; i < STUDENT.length; i++) {
    		if (STUDENT[i][0] >= count - 1)
    			return STUDENT[i][1] * z;
    	}
        // Reached only when count - 1 > 100.
        return t_distr * z;
    }
        
    /**
     * Возвращает сумму значений.
     *
     * @return сумма значений
     */
    public double sum() {
        return sum;
    }

    /**
     * Сбрасывает все значения.
     */
    public synchronized void reset() {
        count = 0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        sum = 0;
        square = 0;
    }

    /**
     * Добавляет новое значение.
     *
     * @param val добавляемое значение
     */
    public synchronized void add(double val) {
        if (Double.isNaN(val)) {
            throw new RuntimeException(String.format(UiMessages.nanValueError, val));
        }
        count++;
        sum += val;
        square += val * val;
        if (val < min) min = val;
        if (val > max) max = val;
    }

    /**
     * Обновляет данные при помощи назначенного модификатора.
     *
     * @see #StatisticsDiscrete(DataUpdater_xjal updater)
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
        sb.append(UiMessages.sumLabel).append('\t').append(Utilities.format(sum())).append(EngineUtils.lineSeparator);
        return sb.toString();
    }

    /**
     * The line order here is the order exportValue reads.
     */
    @Override
    protected void exportFlag(ValueWriter out, boolean nextValue) {
        out.writeString("\"Count\";");
        out.writeIntLine(count());

        out.writeString("\"Mean\";");
        out.writeStringLine(ChartDataCsv.formatDouble(mean()));

        out.writeString(MIN_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(min()));

        out.writeString(MAX_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(max()));

        out.writeString(DEVIATION_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(deviation()));

        out.writeString("\"Mean confidence\";");
        out.writeStringLine(ChartDataCsv.formatDouble(meanConfidence()));

        out.writeString(SUM_LABEL);
        out.writeStringLine(ChartDataCsv.formatDouble(sum()));

        if (nextValue) out.writeLine();
    }

    @Override
    protected String exportValue(TextSource in) throws Exception {
        // Count is read before reset() and restored afterwards, because reset() zeroes it.
        int count = ChartDataCsv.readIntField("\"Count\";", in.read());
        reset();
        this.count = count;

        // Mean is not read; mean() recomputes it from sum and count once both are restored.
        in.read(); // пропускаем среднее значение (вычисляется)

        this.min = ChartDataCsv.readDoubleField(MIN_LABEL, in.read());
        this.max = ChartDataCsv.readDoubleField(MAX_LABEL, in.read());
        double deviation = ChartDataCsv.readDoubleField(DEVIATION_LABEL, in.read());

        in.read(); // пропускаем доверительный интервал (вычисляется)
        this.sum = ChartDataCsv.readDoubleField(SUM_LABEL, in.read());

        // Square is rebuilt from the exported deviation. mean() below depends on this.count and
        // this.sum being set first.
        if (this.count == 0) {
            this.square = 0;
        } else {
            // A single value's square equals its sum squared; the deviation is 0 here and carries
            // no information.
            if (this.count == 1)
                this.square = this.sum * this.sum;
            else {
                // Converts the sample variance back to the population variance, which plus mean²
                // is the mean of squares. For n = 2, sum 4 and deviation √2: 2*1/2 = 1, then (1 +
                // 4)*2 = 10.
                double devCount = deviation * deviation * (count - 1) / count;
                double mean = mean();
                this.square = (devCount + mean * mean) * count;
            }
        }
        String attachedLine = in.read();
        return (attachedLine == null || attachedLine.length() == 0) ? null : attachedLine;
    }
}
