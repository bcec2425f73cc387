package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 Dataset for {@link Histogram} charts and tables.
 <p>
 MireMex histograms and tables are based on the class {@link HistogramData}. There are two subclasses -
 {@link HistogramSimpleData} and {@link HistogramSmartData}. HistogramData's subclass is
 chosen according to the value range option of the {@link Histogram} chart/table properties in MireMex GUI:
 either <code>"Fixed"</code> or <code>"Automatically detected"</code> respectively.
 <p>
 Both subclasses automatically calculate mean, minimum, maximum and standard deviation of the values added.
 Container {@link StatisticsDiscrete} is used for these calculations.

 */
public abstract class HistogramData extends ChartItem {

	/**
	 * Every mutating method below increments version.
	 */
	private static final long serialVersionUID = -3476562413821055783L;

	/**
	 * Defaults only; the constructor always overwrites these four fields.
	 */
	protected boolean percentilesEnabled = true;
	/**
	 * Percentiles are fractions from 0 to 1. percentHigh counts from the top: it is reached where
	 * the cumulative share is at least 1 - percentHigh.
	 */
	protected double percentLow = 0.1;
	protected double percentHigh = 0.1;
	protected boolean cdfEnabled = true;

	/** Total number of bins. Guaranteed to remain constant. See {@link #firstInterval()}, {@link #activeIntervalCount()} */
	protected final int intervalCount;

	/** Number of real values kept in this histogram's bins. */
	protected final int[] hitCounts;

	/** Number of real values to the left of this bin (inclusive). */
	protected final int[] cumulativeCounts;

	/**
	 * Set by the subclasses. Automatically detected data widens it when bins are merged.
	 */
	protected double intervalWidth;

	/**
	 * Percentile bin indices, filled by the subclasses' updateCumulative. Each subclass uses its
	 * own "not found" values.
	 */
	protected int lowPercentileIndex = 0;
	protected int highPercentileIndex = 0;
	/**
	 * Largest single count seen since reset, used by getMaxPDF. It only grows until the next
	 * reset.
	 */
	protected int maxCount = 0;

	/**
	 * count() of this object is the denominator of every PDF and CDF value.
	 */
	protected final StatisticsDiscrete statistics = new StatisticsDiscrete();

	/**
	 * Never null: the constructor and destroyUpdater_xjal substitute NO_OP.
	 */
	private DataUpdater_xjal updater;

	/**
	 Resets values and statistics.
	 */
	public synchronized void reset() {
		Arrays.fill(hitCounts, 0);
		Arrays.fill(cumulativeCounts, 0);
		lowPercentileIndex = 0;
		highPercentileIndex = 0;
		maxCount = 0;
		statistics.reset();
		++version;
	}

	/**
	 Collects <code>value</code> in a bin of the corresponding interval during simulation.
	 @param value the value to be collected.
	 */
	public abstract void add(double value);

	/**
	 Updates the data set using its updater.
	 */
	@Override
	public void update() {
		updater.update(this);
	}

	/**
	 Returns a number of intervals.
	 @return the number of intervals.
	 */
	public int getNumberOfIntervals() {
		return intervalCount;
	}

	/**
	 Returns the PDF value for interval <code>index</code>.
	 @param index the interval index.
	 @return the PDF value for interval <code>index</code>.
	 */
	public synchronized double getPDF(int index) {
		// An empty histogram reports 0 instead of dividing by zero. An index outside
		// 0..intervalCount-1 throws ArrayIndexOutOfBoundsException.
		if (statistics.count() == 0) {
			return 0;
		}
		return (double) hitCounts[index] / statistics.count();
	}

	/**
	 Returns the maximum value among PDF values for all intervals.
	 @return the maximum value among PDF values for all intervals.
	 */
	public synchronized double getMaxPDF() {
		if (statistics.count() == 0) {
			return 0;
		}
		return (double) maxCount / statistics.count();
	}

	/**
	 Returns the CDF value for interval <code>index</code>.
	 @param index the interval index.
	 @return the CDF value for interval <code>index</code>.
	 */
	public synchronized double getCDF(int index) {
		if (statistics.count() == 0) {
			return 0;
		}
		// cumulativeCounts is refreshed only by add calls made while CDF is enabled, so it may lag
		// the hit counts.
		return (double) cumulativeCounts[index] / statistics.count();
	}

	/**
	 Returns the underlying Statistics object.
	 @return the underlying Statistics object.
	 */
	public StatisticsDiscrete getStatistics() {
		return statistics;
	}

	/**
	 Returns the number of collects of values since the last resetting of the data set.
	 @return the number of values collected since last reset.
	 */
	public int count() {
		return statistics.count();
	}

	/**
	 Returns the mean value of all collected values.
	 @return the mean value.
	 */
	public double mean() {
		return statistics.mean();
	}

	/**
	 Returns the minimum of the collected values.
	 @return the minimum value.
	 */
	public double min() {
		return statistics.min();
	}

	/**
	 Returns the maximum of the collected values.
	 @return the maximum value.
	 */
	public double max() {
		return statistics.max();
	}

	/**
	 Returns the standard deviation.
	 @return the standard deviation.
	 */
	public double deviation() {
		return statistics.deviation();
	}

	/**
	 Returns the width of the confidence interval for the mean of the collected values.
	 @return the width of the confidence interval for the mean of the collected values.
	 */
	public double meanConfidence() {
		return statistics.meanConfidence();
	}

	/**
	 Specifies whether cumulative distribution function (CDF) should be calculated.
	 @param enabled <code>true</code> if CDF has to be calculated.
	 */
	public void setCDFEnabled(boolean enabled) {
		// Does not recompute cumulative counts; they are refreshed on the next add.
		cdfEnabled = enabled;
		++version;
	}

	/**
	 Returns a flag indicating whether cumulative distribution function (CDF) is used.
	 @return a flag indicating whether cumulative distribution function (CDF) is used.
	 */
	public boolean isCDFEnabled() {
		return cdfEnabled;
	}

	/**
	 Specifies whether percentiles should be calculated.
	 @param enabled <code>true</code> if percentiles have to be calculated.
	 */
	public void setPercentilesEnabled(boolean enabled) {
		percentilesEnabled = enabled;
		++version;
	}

	/**
	 Returns a flag indicating whether percentiles has to be calculated.
	 @return a flag indicating whether percentiles has to be calculated.
	 */
	public boolean arePercentilesEnabled() {
		return percentilesEnabled;
	}

	/**
	 Sets percentiles. Percentiles must be from 0 to 1.
	 @param percentLow the first percentile.
	 @param percentHigh the second percentile.
	 */
	public void setPercents(double percentLow, double percentHigh) {
		// No range check is made here; the values are stored as given.
		this.percentLow = percentLow;
		this.percentHigh = percentHigh;
		++version;
	}

	/**
	 Returns the first percentile.
	 @return the first percentile.
	 */
	public double getPercentLow() {
		return percentLow;
	}

	/**
	 Returns the second percentile.
	 @return the second percentile.
	 */
	public double getPercentHigh() {
		return percentHigh;
	}

	/**
	 Returns the value of the left-hand side of the first histogram interval.
	 @return the value of the left-hand side of the first histogram interval.
	 */
	public abstract double getXMin();

	/**
	 Returns the value of the right-hand side of the last histogram interval.
	 @return the value of the right-hand side of the last histogram interval.
	 */
	public abstract double getXMax();

	/**
	 Returns the width of all histogram intervals.
	 @return the width of all histogram intervals.
	 */
	public double getIntervalWidth() {
		return intervalWidth;
	}

	@Override
	public synchronized String toString() {
		StringBuilder output = new StringBuilder(statistics.toString());
		output.append(UiMessages.HISTOGRAM_FROM_COLUMN).append('\t').append(UiMessages.HISTOGRAM_TO_COLUMN).append('\t').append(UiMessages.HISTOGRAM_PDF_COLUMN);
		if (cdfEnabled)
			output.append('\t').append(UiMessages.HISTOGRAM_CDF_COLUMN);
		output.append(EngineUtils.LINE_SEPARATOR);
		appendRows(output);
		return output.toString();
	}

	/**
	 * Bounds are computed as getXMin() + i * intervalWidth instead of being accumulated, so
	 * rounding error does not build up. With xMin 2 and width 0.5 the rows are 2-2.5, 2.5-3, and
	 * so on.
	 */
	void appendRows(StringBuilder output) {
		int startIndex = firstInterval();
		int endIndex = startIndex + activeIntervalCount();
		double lessOrEqual = getXMin();
		// j indexes the arrays from the first shown bin, while i counts rows from 1 to give each
		// row's right edge.
		for (int j = startIndex, i = 1; j < endIndex; ++j, ++i) {
			output.append(Utilities.format(lessOrEqual)).append('\t');

			lessOrEqual = getXMin() + i * intervalWidth;
			output.append(Utilities.format(lessOrEqual)).append('\t').append(Utilities.format(hitCounts[j]));
			if (cdfEnabled) {
				// The double tab leaves an empty column before CDF, matching the "" cell in
				// buildRows.
				output.append("\t\t").append(Utilities.format(cumulativeCounts[j]));
			}
			output.append(EngineUtils.LINE_SEPARATOR);
		}
	}

	@Override
	public synchronized List<List<Object>> getPlainDataTable() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		List<Object> headers = new ArrayList<Object>();
		headers.add(UiMessages.HISTOGRAM_FROM_COLUMN);
		headers.add(UiMessages.HISTOGRAM_TO_COLUMN);
		headers.add(UiMessages.HISTOGRAM_PDF_COLUMN);
		if (cdfEnabled) {
			headers.add(UiMessages.HISTOGRAM_CDF_COLUMN);
		}
		table.add(headers);
		table.addAll(buildRows());
		return table;
	}

	/**
	 * Each row is From, To, hits, and, when CDF is enabled, an empty cell followed by the
	 * cumulative count.
	 */
	protected List<List<Object>> buildRows() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		int startIndex = firstInterval();
		int endIndex = startIndex + activeIntervalCount();
		double lessOrEqual = getXMin();
		for (int j = startIndex, i = 1; j < endIndex; ++j, ++i) {
			List<Object> row = new ArrayList<Object>();
			table.add(row);
			row.add(lessOrEqual);

			lessOrEqual = getXMin() + i * intervalWidth;
			row.add(lessOrEqual);
			row.add(hitCounts[j]);
			if (cdfEnabled) {
				row.add("");
				row.add(cumulativeCounts[j]);
			}
		}
		return table;
	}

	/**
	 * By default every bin is shown; automatically detected data narrows this to the bins between
	 * min and max.
	 */
	int firstInterval() {
		return 0;
	}

	int activeIntervalCount() {
		return intervalCount;
	}

	/**
	 * Recomputes the cumulative counts and percentile indices from the hit counts.
	 */
	abstract void updateCumulative();

	/**
	 * Brings the cumulative counts up to date. They follow every add only while CDF is enabled,
	 * so with CDF disabled they are computed here from the current hit counts.
	 */
	synchronized void ensureHasCDF() {
		if (!cdfEnabled && statistics.count() > 0) {
			updateCumulative();
		}
	}

	/**
	 Constructs <code>HistogramData</code> object.
	 @param intervalCount the number of histogram intervals.
	 @param cdfEnabled specifies if cumulative distribution function (CDF) should be calculated.
	 @param percentilesEnabled specifies whether percentiles should be calculated.
	 @param percentLow the first percentile to evaluate. Percentiles must be from 0 to 1.
	 @param percentHigh the second percentile to evaluate. Percentiles must be from 0 to 1.
	 @param updater the updater of the histogram.
	 */
	protected HistogramData(int intervalCount, boolean cdfEnabled, boolean percentilesEnabled, double percentLow,
			double percentHigh, DataUpdater_xjal updater) {
		// A negative count makes the array allocation throw NegativeArraySizeException.
		this.intervalCount = intervalCount;
		this.cdfEnabled = cdfEnabled;
		this.percentilesEnabled = percentilesEnabled;
		this.percentLow = percentLow;
		this.percentHigh = percentHigh;
		this.hitCounts = new int[intervalCount];
		this.cumulativeCounts = new int[intervalCount];
		// A null updater is replaced so update() never dereferences null.
		this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
	}

	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		updater = DataUpdater_xjal.DEFAULT;
	}

	/**
	 * Importers compare the header line to these exactly, to decide whether the rows carry a CDF
	 * column.
	 */
	static final String PDF_HEADER = "\"From\";\"To\";\"PDF(hits)\"";
	static final String CDF_HEADER = "\"From\";\"To\";\"PDF(hits)\";\"CDF(cum hits)\"";

	@Override
	protected final void exportFlag(ValueWriter writer, boolean first) {
		writer.writeString("\"Values Range\";");
		// exportValue rejects a block whose range type does not match the importing subclass.
		writer.writeStringLine(quote(this instanceof HistogramSmartData ? "Automatically detected" : "Fixed"));
		writer.writeString("\"Number Of Intervals\";");
		writer.writeIntLine(intervalCount);
		writer.writeString("\"Percentiles\";");
		writer.writeStringLine(quote(percentilesEnabled ? "Enabled" : "Disabled"));
		if (percentilesEnabled) {
			writer.writeString("\"Low Percent\";");
			writer.writeStringLine(ChartDataCsv.formatDouble(percentLow));
			writer.writeString("\"High Percent\";");
			writer.writeStringLine(ChartDataCsv.formatDouble(percentHigh));
		}
		writeFields(writer);
		statistics.exportFlag(writer, false);
		writer.writeStringLine(cdfEnabled ? CDF_HEADER : PDF_HEADER);

		int startIndex = firstInterval();
		int endIndex = startIndex + activeIntervalCount();
		double lessOrEqual = getXMin();
		for (int j = startIndex, i = 1; j < endIndex; ++j, ++i) {
			writer.writeString(ChartDataCsv.formatDouble(lessOrEqual));
			writer.writeChar(';');
			lessOrEqual = getXMin() + i * intervalWidth;
			writer.writeString(ChartDataCsv.formatDouble(lessOrEqual));
			writer.writeChar(';');
			writer.writeString(ChartDataCsv.formatDouble(hitCounts[j]));
			if (cdfEnabled) {
				writer.writeChar(';');
				writer.writeString(ChartDataCsv.formatDouble(cumulativeCounts[j]));
			}
			writer.writeLine();
		}

		// The blank line ends the block; importers stop reading rows at an empty line.
		writer.writeLine();
	}

	protected abstract void writeFields(ValueWriter writer);

	protected String expectedRowFormat() {
		// A row has 4 fields with CDF and 3 without.
		return String.format(UiMessages.WRONG_ROW_FORMAT, cdfEnabled ? 4 : 3);
	}
}
