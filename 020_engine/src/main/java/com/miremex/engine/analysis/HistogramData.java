package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.b;
import com.miremex.engine.internal.ke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for one-dimensional histograms. Subclasses decide how a value maps to an interval and
 * where the bounds lie. CDF counts are rebuilt lazily through updateCdf().
 */
public abstract class HistogramData extends ChartItem {

	private static final long serialVersionUID = -3476562413821055783L;
	/** Whether to display percentile envelopes in the resulting table. */
	protected boolean percentilesEnabled = true;
	/** Fraction to show in low envelope. */
	protected double percentLow = 0.1;
	/** Fraction to show in high envelope. */
	protected double percentHigh = 0.1;
	/** Enables CDF lines */
	protected boolean cdfEnabled = true;

	// finals
	/** Number of histogram intervals. */
	protected final int intervals;

	// arrays
	/**
	 * Histogram of observations' frequencies. Its array index corresponds to the index of interval a value falls into.
	 */
	protected final int[] intervalCounts;
	/**
	 * Stores integral frequencies for CDF calculation. Its array is the result of summing {@link #intervalCounts} so that its array entry with index <code>i
	 * </code> corresponds to <code>cdf[i-1] + pdf[i]</code>.
	 */
	protected final int[] cdfCounts;
	/** Flag if cdf must be updated before used. */
	protected boolean dirty;

	// mutable fields
	/** Length of a single histogram interval. */
	protected double intervalWidth;
	/** Index of pdf array that corresponds to {@value #percentLow} fraction. */
	protected int percentLowIndex = 0;
	/** Index of pdf array that corresponds to {@value #percentHigh} fraction. */
	protected int percentHighIndex = 0;
	/** Maximum element of pdf. */
	protected int maxIntervalCount = 0;

	/** Statistics of associated dataset. */
	protected final StatisticsDiscrete statistics = new StatisticsDiscrete();

	private DataUpdater_xjal updater;

	/**
	 * Clears the statistics.
	 */
	public synchronized void reset() {
		// dirty can be cleared here because the zeroed cdfCounts already match an empty data set.
		Arrays.fill(this.intervalCounts, 0);
		Arrays.fill(this.cdfCounts, 0);
		dirty = false;
		percentLowIndex = 0;
		percentHighIndex = 0;
		maxIntervalCount = 0;
		statistics.reset();
		++d;
	}

	/**
	 * Adds a value to the data set.
	 * 
	 * @param x
	 *            value to add
	 */
	public abstract void add(double x);

	@Override
	public void update() {
		updater.update(this);
	}

	/**
	 * Returns number of intervals.
	 */
	public int getNumberOfIntervals() {
		return intervals;
	}

	/**
	 * Returns value of PDF based on histogram built by available data.
	 * 
	 * @param interval
	 *            index of interval, 0 <= interval < number of intervals
	 * @return value of PDF based on histogram data
	 */
	public synchronized double getPDF(int interval) {
		if (statistics.count() == 0) {
			return 0.0;
		}
		// interval must be in 0..intervals-1, otherwise the array access throws.
		return ((double) intervalCounts[interval]) / statistics.count();
	}

	/**
	 * Returns maximal value of built PDF.
	 */
	public synchronized double getMaxPDF() {
		if (statistics.count() == 0) {
			return 0.0;
		}
		// In HistogramSimpleData, maxIntervalCount also covers the below-min and above-max counts.
		return ((double) maxIntervalCount) / statistics.count();
	}

	/**
	 * Returns value of CDF based on histogram built by available data.
	 * 
	 * @param interval
	 *            index of interval, 0 <= interval < number of intervals
	 * @return value of CDF based on histogram data
	 */
	public synchronized double getCDF(int interval) {
		if (statistics.count() == 0) {
			return 0.0;
		}
		// The CDF is rebuilt here only if data changed since the last build and CDF is enabled.
		updateCdf();
		return ((double) cdfCounts[interval]) / statistics.count();
	}

	/**
	 * While CDF is disabled, cdfCounts keeps its last values and dirty stays set, so enabling CDF
	 * again triggers a rebuild on the next read. dirty is set only by a completed add() after
	 * statistics.add(), so computeCdf always sees a count of at least 1.
	 */
	void updateCdf() {
		if (cdfEnabled && dirty) {
			computeCdf();
			dirty = false;
		}
	}

	/** Builds cdf in the whole density-defined range. */
	protected abstract void computeCdf();

	/**
	 * Returns the statistics object of the data set.
	 * 
	 * @return statistics of the data set
	 */
	public StatisticsDiscrete getStatistics() {
		return statistics;
	}

	/**
	 * Returns the number of observations in the data set.
	 * 
	 * @return number of observations in the data set
	 */
	public int count() {
		return statistics.count();
	}

	/**
	 * Returns mean value of the data set.
	 * 
	 * @return mean value of the data set
	 */
	public double mean() {
		return statistics.mean();
	}

	/**
	 * Returns the minimum value of the data set.
	 * 
	 * @return minimum value of the data set
	 */
	public double min() {
		return statistics.min();
	}

	/**
	 * Returns the maximum value of the data set.
	 * 
	 * @return maximum value of the data set
	 */
	public double max() {
		return statistics.max();
	}

	/**
	 * Returns standard deviation (square root of variance) of the data set.
	 * 
	 * @return standard deviation of the data set
	 */
	public double deviation() {
		return statistics.deviation();
	}

	/**
	 * Returns the half-length of 95% confidence interval of the mean value.
	 * 
	 * @return half-length of 95% confidence interval of the mean value
	 */
	public double meanConfidence() {
		return statistics.meanConfidence();
	}

	/**
	 * Enables/disables CDF line.
	 * 
	 * @param enable
	 *            Enabling state flag
	 */
	public void setCDFEnabled(boolean enable) {
		// dirty is left untouched, so stale CDF data is rebuilt on the next read after CDF is
		// re-enabled.
		cdfEnabled = enable;
        ++d;
	}

	/**
	 * Returns the state of CDF line.
	 * <p>
	 * CDF line is enabled by default.
	 * 
	 * @return Enabling state flag
	 */
	public boolean isCDFEnabled() {
		return cdfEnabled;
	}

	/**
	 * Enables/disables percentile envelopes in the resulting table.
	 * 
	 * @param enable
	 *            Enabling state flag
	 */
	public void setPercentilesEnabled(boolean enable) {
		percentilesEnabled = enable;
		++d;
	}

	/**
	 * Returns the state of percentiles.
	 * <p>
	 * Percentiles are enabled by default.
	 * 
	 * @return Enabling state flag
	 */
	public boolean arePercentilesEnabled() {
		return percentilesEnabled;
	}

	/**
	 * Sets low and high envelope percents
	 * 
	 * @param percentLow
	 *            Fraction to show in the low envelope
	 * @param percentHigh
	 *            Fraction to show in the high envelope
	 */
	public void setPercents(double percentLow, double percentHigh) {
		// The values are not checked. percentLowIndex and percentHighIndex reflect them only after
		// the next computeCdf, which runs only after new data arrives.
		this.percentLow = percentLow;
		this.percentHigh = percentHigh;
		++d;
	}

	public double getPercentLow() {
		return percentLow;
	}

	public double getPercentHigh() {
		return percentHigh;
	}

	/**
	 * Returns the lowest X bound of the resulting table.
	 * 
	 * @return lowest bound of the X axis
	 */
	public abstract double getXMin();

	/**
	 * Returns the highest X bound of the resulting table.
	 * 
	 * @return highest bound of the X axis
	 */
	public abstract double getXMax();

	/**
	 * Returns the length of a single histogram interval.
	 * 
	 * @return width of a single histogram interval
	 */
	public double getIntervalWidth() {
		return intervalWidth;
	}

	/**
	 * Gets a string representing PDF contained in the data set.
	 */
	@Override
	public synchronized String toString() {
		// The statistics text comes first. The CDF header column is present only while CDF is
		// enabled.
		StringBuilder builder = new StringBuilder(statistics.toString());
		// appending header
		builder.append(b.gk).append('\t').append(b.ka).append('\t').append(b.dg);
		if (this.cdfEnabled) {
			builder.append('\t').append(b.fa);
		}
		builder.append(ke.d);
		// appending intervals
		appendRows(builder);
		return builder.toString();
	}

	/**
	 * Appends all the interval rows to a string builder.
	 * 
	 * @param builder
	 *            Character container to be appended with table rows.
	 */
	void appendRows(StringBuilder builder) {
		// The rows cover rangeStart() up to rangeStart() + rangeLength(). Bounds are counted from
		// getXMin() with n starting at 1, not from ival. So when rangeStart() is 3, the first row
		// still spans [getXMin(), getXMin() + width].
		updateCdf();
        int from = this.rangeStart();
        int to = from + rangeLength();
		double ldb = getXMin();
		for (int ival = from, n = 1; ival < to; ++ival, ++n) {
			// double low/high/nested
			builder.append(UtilitiesString.format(ldb)).append('\t');
			ldb = getXMin() + n * intervalWidth;
			builder.append(UtilitiesString.format(ldb)).append('\t').append(UtilitiesString.format(intervalCounts[ival]));
			if (cdfEnabled) {
				// The doubled tab leaves an empty column before the CDF count.
				builder.append("\t\t").append(UtilitiesString.format(cdfCounts[ival]));
			}
			builder.append(ke.d);
		}
	}

	@Override
	@MireMexInternalAPI
	public synchronized List<List<Object>> getPlainDataTable() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		List<Object> row;
		row = new ArrayList<Object>();

		row.add(b.gk);
		row.add(b.ka);
		row.add(b.dg);
		if (this.cdfEnabled) {
			row.add(b.fa);
		}
		table.add(row);
		table.addAll(intervalRows());
		return table;
	}

	@MireMexInternalAPI
	protected List<List<Object>> intervalRows() {
		updateCdf();
		List<List<Object>> table = new ArrayList<List<Object>>();
		List<Object> row = null;
		int from = this.rangeStart();
        int to = from + rangeLength();
		double ldb = this.getXMin();
		// This mirrors appendRows(). The "" cell lines the CDF value up with the text layout.
		for (int ival = from, n = 1; ival < to; ++ival, ++n) {
			row = new ArrayList<Object>();
			table.add(row);
			// double low/high/nested
			row.add(ldb);
			ldb = getXMin() + n * intervalWidth;
			row.add(ldb);
			row.add(intervalCounts[ival]);
			if (cdfEnabled) {
				row.add("");
				row.add(cdfCounts[ival]);
			}

		}
		return table;
	}

	/**
	 * By default every interval is shown. HistogramSmartData narrows this to the occupied
	 * intervals.
	 */
	int rangeStart() { return 0; }

	int rangeLength() { return intervals; }

	/**
	 * intervalWidth is left for subclasses to set.
	 */
	protected HistogramData(int intervals, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh,
			DataUpdater_xjal updater) {
		this.intervals = intervals;
		this.cdfEnabled = cdfEnabled;
		this.percentilesEnabled = percentilesEnabled;
		this.percentLow = percentLow;
		this.percentHigh = percentHigh;
		this.intervalCounts = new int[intervals];
		this.cdfCounts = new int[intervals];
		this.dirty = false;
		this.updater = updater != null ? updater : DataUpdater_xjal.d;
	}

	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		this.updater = DataUpdater_xjal.d;
	}

}
