package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.b;
import com.miremex.engine.internal.ke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Histogram2DData extends ChartItem {

	private static final long serialVersionUID = 1743352455808815873L;
	private final int xIntervals, yIntervals;
	private final double xMin, xMax, yMin, yMax;
	double[] envelopes = new double[] { .4, .6, .8 };

	private int[] pointCounts;

	/**
	 * Histogram of observations' frequencies. [i,j] means [i*intervalX .. (i+1)*intervalX)x[j*intervalY .. (j+1)*intervalY)
	 */
	int[][] counts;
	/**
	 * Max among {@link counts[i]} for each <code>i</code>. Equivalent to max bucket height in each {@link counts[i]}.
	 */
	int[] maxCounts;
	/**
	 * cumulative[i][j] means cumulative frequency of x-interval i over y values below yMin + intervalY * (j+1), including the points below yMin.
	 * CDF[i][j] is provided by cumulative[i][j] / pointCount[i]
	 */
	private int[][] cumulative;
	/**
	 * Flag if some values in cumulative are changed. This means they are needed to be evaluated before use.
	 */
	private boolean[] dirty;

	/**
	 * Stores number of points below {@value yMin}. Each value stored is related to x-bucket with the same index.
	 */
	private int[] lowCounts;
	/**
	 * Stores number of points above {@value yMax}. Each value stored is related to x-bucket with the same index.
	 */
	private int[] highCounts;

	private DataUpdater_xjal updater;

	public Histogram2DData(int xIntervals, double xMin, double xMax, int yIntervals, double yMin, double yMax, double[] envelopes) {
		this(xIntervals, xMin, xMax, yIntervals, yMin, yMax, envelopes, null);
	}

	/**
	 * Creates a new data container for real-time histogram analysis.
	 * <p>
	 * Consider a piecewise-constant function S(x,y), where:
	 * <p>
	 * {@code
	 * S(x,y) = c_ij, if x \in [xMin + (i-1)*intervalX; xMin + i*intervalX), y \in [yMin + (j-1)*intervalY; yMin + j*intervalY), xMin,xMax \in R, i = 1..xIntervals, yMin,yMax \in R, j = 1..yIntervals.
	 * }
	 * </p>
	 * <p>
	 * Values of this function can be updated by calling {@link Histogram2DData#add(double, double) add()} method.
	 * </p>
	 * 
	 * @param xIntervals
	 *            number of x-intervals in the resulting plot.
	 * @param xMin
	 *            low bound of x-interval in the resulting plot.
	 * @param xMax
	 *            high bound of x-interval in the resulting plot.
	 * @param yIntervals
	 *            number of y-intervals in the resulting plot.
	 * @param yMin
	 *            low bound of y-interval in the resulting plot.
	 * @param yMax
	 *            high bound of y-interval in the resulting plot.
	 * @param percentiles
	 *            an array of fractions (between 0 and 1, inclusive) to show percentile envelopes
	 */
	public Histogram2DData(int xIntervals, double xMin, double xMax, int yIntervals, double yMin, double yMax, double[] percentiles, DataUpdater_xjal updater) {
		// Both ranges must be strictly increasing. This keeps the divisors (xMax - xMin) and (yMax
		// - yMin) in add() positive.
		if (xMin >= xMax) {
			throw UtilitiesError.error(b.ff);
		}
		if (yMin >= yMax) {
			throw UtilitiesError.error(b.jj);
		}
		this.xIntervals = xIntervals;
		this.yIntervals = yIntervals;
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		this.counts = new int[xIntervals][yIntervals];
		this.cumulative = new int[xIntervals][yIntervals];
		this.dirty = new boolean[xIntervals];
		this.maxCounts = new int[xIntervals];
		this.lowCounts = new int[xIntervals];
		this.highCounts = new int[xIntervals];
		this.pointCounts = new int[xIntervals];
		// A null array keeps the default envelopes {.4, .6, .8}.
		if (percentiles != null) {
			setEnvelopes(percentiles);
		}
		// A null updater is replaced with DataUpdater_xjal.DEFAULT, the same value destroyUpdater_xjal()
		// restores.
		this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
	}

	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		this.updater = DataUpdater_xjal.DEFAULT;
	}

	/**
	 * Clears the statistics.
	 */
	public synchronized void reset() {
		for (int i = 0; i < xIntervals; ++i) {
			Arrays.fill(this.counts[i], 0);
			Arrays.fill(this.cumulative[i], 0);
		}
		Arrays.fill(this.dirty, false);
		Arrays.fill(this.maxCounts, 0);
		Arrays.fill(this.lowCounts, 0);
		Arrays.fill(this.highCounts, 0);
		Arrays.fill(this.pointCounts, 0);
		++version;
	}

	/**
	 * Adds a value to the data set.
	 * 
	 * @param x
	 *            value to add
	 */
	public synchronized void add(double x, double y) {
		// The x range is half-open, so x == xMax is dropped. NaN fails both comparisons and is
		// dropped too. Dropped points are not counted anywhere, not even in pointCounts.
		if (!(x >= xMin && x < xMax)) {
			return;
		}
		// find out the interval index the value falls into
		int i = (int) ((xIntervals) * (x - xMin) / (xMax - xMin));
		int n = 0;
		// NaN fails both range tests, so only NaN reaches the isNaN branch. Infinite y values are
		// counted as low or high.
		if (y < yMin) {
			++lowCounts[i];
			n = lowCounts[i];
		} else if (yMax <= y) {
			++highCounts[i];
			n = highCounts[i];
		} else if (Double.isNaN(y)) {
			throw new RuntimeException(UtilitiesError.formatSafe(b.f, y));
		} else {
			// With yIntervals = 5 on [0, 1), y = 0.45 gives (int) 2.25 = 2.
			int index = (int) ((yIntervals) * (y - yMin) / (yMax - yMin));
			++counts[i][index];
			n = counts[i][index];
		}
		// Low and high counts take part in the column maximum, just like in-range buckets.
		if (n > maxCounts[i]) {
			maxCounts[i] = n;
		}
		// pointCounts[i] includes the below-yMin and above-yMax points, so PDFs and CDFs are
		// fractions of every point in the x-interval.
		++pointCounts[i];
		dirty[i] = true;
		++version;
	}

	/**
	 * Rebuilds one column only when add() has marked it stale. The running sum starts from
	 * lowCounts[i] and never includes highCounts[i]. For low = 2, counts = {1, 3}, high = 1 this
	 * gives cumulative = {3, 6}, and pointCounts = 7.
	 */
	private void updateCumulative(int i) {
		if (dirty[i]) {
			int prev;
			for (int j = 0; j < yIntervals; j++) {
				prev = j == 0 ? lowCounts[i] : cumulative[i][j - 1];
				cumulative[i][j] = prev + counts[i][j];
			}
			dirty[i] = false;
		}
	}

	/**
	 * Not synchronized itself, yet it may rewrite cumulative and dirty through updateCumulative.
	 */
	int cumulativeCount(int i, int j) {
		updateCumulative(i);
		return cumulative[i][j];
	}

	/**
	 * Adds range of observations to the data set.
	 * 
	 * @param values
	 *            values to add.
	 */
	public synchronized void add(BasicDataSet values) {
		for (int i = 0; i < values.size(); ++i) {
			add(values.getX(i), values.getY(i));
		}
	}

	@Override
	public void update() {
		updater.update(this);
	}

	/**
	 * Requires a non-empty array whose first value is at least 0, whose values strictly increase,
	 * and whose values are all at most 1. {0, 0.5, 1} passes; {0.5, 0.5} fails. The array is
	 * stored as given, not copied.
	 */
	public void setEnvelopes(double[] percentiles) {
		if (percentiles.length == 0) {
			throw UtilitiesError.error(b.nb);
		}
		for (int i = 0; i < percentiles.length; ++i) {
			if (i == 0 && percentiles[i] < 0 || i > 0 && percentiles[i] <= percentiles[i - 1] || percentiles[i] > 1) {
				throw UtilitiesError.error(b.h);
			}
		}
		this.envelopes = percentiles;
		++version;
	}

	public int getNumberOfXIntervals() {
		return xIntervals;
	}

	public int getNumberOfYIntervals() {
		return yIntervals;
	}

	/**
	 * Returns value of PDF based on histogram built by available data.
	 * 
	 * @param i
	 *            index of x-interval
	 * @param j
	 *            index of y-interval
	 * @return value of PDF based on histogram data
	 */
	public synchronized double getPDF(int i, int j) {
		// An x-interval with no points returns 0 instead of 0/0.
		if (pointCounts[i] == 0) {
			return 0;
		}
		return ((double) counts[i][j]) / pointCounts[i];
	}

	/**
	 * Returns value of CDF based on histogram built by available data.
	 * 
	 * @param i
	 *            index of x-interval
	 * @param j
	 *            index of y-interval
	 * @return value of CDF based on histogram data
	 */
	public synchronized double getCDF(int i, int j) {
		if (pointCounts[i] == 0) {
			return 0;
		}
		// Brings the column's cumulative sums up to date before reading them.
		updateCumulative(i);
		return (double) cumulative[i][j] / pointCounts[i];
	}

	/**
	 * Returns the part of data that is lower than {@link #getYMin()}. E.g. result 0.6 means, that only 0.4 of observations of certain x-interval
	 * (\eta_{i}-s.t. y < yMin) took part in the plot.
	 * 
	 * @return PDF value of data lower than minimal Y value
	 */
	public double getPDFOutsideLow(int i) {
		if (pointCounts[i] == 0) {
			return 0;
		}
		return (double) lowCounts[i] / pointCounts[i];
	}

	/**
	 * Returns the part of data that is higher than {@link #getYMax()}. E.g. result 0.6 means, that only 0.4 of observations of certain x-interval
	 * (\eta_{i}-s.t. y > yMax ) took part in the plot.
	 * 
	 * @return PDF value of data higher than maximal Y value
	 */
	public double getPDFOutsideHigh(int i) {
		if (pointCounts[i] == 0) {
			return 0;
		}
		return (double) highCounts[i] / pointCounts[i];
	}

	public int count(int i) {
		return pointCounts[i];
	}

	/**
	 * Returns the lowest X bound of the resulting table (the low bound of the first interval).
	 * 
	 * @return lowest bound of the X axis
	 */
	public double getXMin() {
		return xMin;
	}

	/**
	 * Returns the highest X bound of the resulting table (the high bound of the last interval).
	 * 
	 * @return highest bound of the X axis
	 */
	public double getXMax() {
		return xMax;
	}

	/**
	 * Returns the lowest Y bound of the resulting table (the low bound of the last interval).
	 * 
	 * @return lowest bound of the Y axis
	 */
	public double getYMin() {
		return yMin;
	}

	/**
	 * Returns the highest Y bound of the resulting table (the high bound of the first interval).
	 * 
	 * @return highest bound of the Y axis
	 */
	public double getYMax() {
		return yMax;
	}

	/**
	 * Gets a string representing PDF stored in the chart.
	 */
	@Override
	public synchronized String toString() {
		// The layout is: row 1 holds x lower bounds, row 2 holds x upper bounds, then one row per
		// y-interval from the top one down. Each y row starts with two y bounds, followed by raw
		// counts only.
		double xStep = (getXMax() - getXMin()) / xIntervals;
		StringBuilder builder = new StringBuilder();
		/*
		 * Add the first row: x-Intervals
		 */
		builder.append('\t').append(b.gk).append('\t');
		for (int x = 0; x < xIntervals; ++x) {
			builder.append(UtilitiesString.format(getXMin() + xStep * (x))).append('\t');
		}
		builder.append(ke.d);
		// append second line - x-interval upper bounds
		builder.append(b.gk).append('\t').append(b.ka).append('\t');
		for (int x = 0; x < xIntervals; ++x) {
			builder.append(UtilitiesString.format(getXMin() + xStep * (x + 1))).append('\t');
		}
		builder.append(ke.d);
		// then y-intervals
		double minY, maxY = getYMax();
		double yStep = (getYMax() - getYMin()) / yIntervals;
		// The first bound written is the interval's lower bound and the second is its upper bound.
		// With yMin = 0, yMax = 10 and 2 intervals, the rows start 5, 10 and then 0, 5.
		for (int y = yIntervals - 1; y >= 0; --y) {
			minY = maxY;
			maxY = getYMin() + yStep * y;
			builder.append(UtilitiesString.format(maxY)).append('\t');
			builder.append(UtilitiesString.format(minY)).append('\t');
			for (int x = 0; x < xIntervals; ++x) {
				// must not show CDF data
				builder.append(counts[x][y]).append('\t');
			}
			builder.append(ke.d);
		}
		return builder.toString();
	}

	@Override
	@MireMexInternalAPI
	public synchronized List<List<Object>> getPlainDataTable() {
		// This is the same layout as toString(), but with numeric cells instead of formatted text.
		List<List<Object>> table = new ArrayList<List<Object>>();
		
		double xStep = (getXMax() - getXMin()) / xIntervals;
		List<Object> row;
		/*
		 * Add the first row: x-Intervals
		 */
		row = new ArrayList<Object>();
		table.add(row);
		row.add("");
		row.add(b.gk);
		for (int x = 0; x < xIntervals; ++x) {
			row.add(getXMin() + xStep * (x));
		}
		row = new ArrayList<Object>();
		table.add(row);
		row.add(b.gk);
		row.add(b.ka);
		
		for (int x = 0; x < xIntervals; ++x) {
			row.add(getXMin() + xStep * (x + 1));
		}
		// then y-intervals
		double minY, maxY = getYMax();
		double yStep = (getYMax() - getYMin()) / yIntervals;
		for (int y = yIntervals - 1; y >= 0; --y) {
			minY = maxY;
			maxY = getYMin() + yStep * y;
			row = new ArrayList<Object>();
			table.add(row);
			row.add(maxY);
			row.add(minY);
			for (int x = 0; x < xIntervals; ++x) {
				// must not show CDF data
				row.add(counts[x][y]);
			}
		}
		return table;
	}

}
