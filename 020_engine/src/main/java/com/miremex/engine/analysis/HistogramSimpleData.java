package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.b;
import com.miremex.engine.internal.ke;

import java.util.ArrayList;
import java.util.List;

public class HistogramSimpleData extends HistogramData {

	private static final long serialVersionUID = 7264565415984050893L;
	/** Histogram lowest bound. */
	private double min;
	/** Histogram highest bound. */
	private double max;

	// mutable fields
	/** Number of observations below low bound. */
	private int lowCount = 0;
	/** Number of observations above high bound. */
	private int highCount = 0;
	/**
	 * Stores integral frequencies of observations below low bound, in order to provide percentiles and CDF.
	 */
	private int cumulativeLow = 0;
	/**
	 * Stores integral frequencies of observations above high bound, in order to provide percentiles and CDF.
	 */
	private int cumulativeHigh = 0;

	public HistogramSimpleData(int intervals, double min, double max, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh) {
		this(intervals, min, max, cdfEnabled, percentilesEnabled, percentLow, percentHigh, null);
	}

	public HistogramSimpleData(int intervals, double min, double max, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh,
			DataUpdater_xjal updater) {
		super(intervals, cdfEnabled, percentilesEnabled, percentLow, percentHigh, updater);
		if (min >= max) {
			throw UtilitiesError.error(b.jn);
		}
		// With 4 intervals on [0, 10) the width is 2.5.
		this.intervalWidth = (max - min) / intervals;
		this.min = min;
		this.max = max;
	}

    public synchronized void setMinMax(double min, double max) {
	    // Reset comes first so that existing counts are not reinterpreted under the new bounds.
	    reset();
	    this.min = min;
	    this.max = max;
	    this.intervalWidth = (max - min) / intervals;
    }

	/**
	 * Clears the statistics.
	 */
	@Override
	public synchronized void reset() {
		super.reset();
		lowCount = 0;
		highCount = 0;
		cumulativeLow = 0;
		cumulativeHigh = 0;
	}

	/**
	 * Adds a value to the data set.
	 * 
	 * @param val
	 *            value to add
	 */
	@Override
	public synchronized void add(double val) {
		// find out the interval index the value falls into
		int intervalIndex = 0;
		int n = 0;
		// NaN fails both range tests and reaches only the isNaN branch. val == max is in range,
		// unlike values above max.
		if (val < min) {
			++lowCount;
			n = lowCount;
		} else if (max < val) {
			++highCount;
			n = highCount;
		} else if (Double.isNaN(val)) {
			throw new RuntimeException(UtilitiesError.formatSafe(b.f, val));
		} else {
			intervalIndex = (int) ((val - min) / intervalWidth);
			// val == max yields index == intervals, so it is folded into the last interval. With 4
			// intervals on [0, 10], val = 10 goes to index 3 and val = 2.5 to index 1.
			if (intervalIndex == intervals) {
				--intervalIndex;
			}
			++intervalCounts[intervalIndex];
			n = intervalCounts[intervalIndex];
		}
		// Outside counts also raise maxIntervalCount.
		if (n > maxIntervalCount) {
			maxIntervalCount = n;
		}
		// Outside values are included in statistics, so every fraction is over all observations.
		statistics.add(val);
		dirty = true;
		++d;
	}

	/**
	 * Appends all the interval rows to a string builder.
	 * 
	 * @param builder
	 *            Character container to be appended with table rows.
	 */
	@Override
	void appendRows(StringBuilder builder) {
		if (lowCount > 0) {
			// nested low
			builder.append("---\t");
			builder.append(UtilitiesString.format(getXMin())).append('\t').append(UtilitiesString.format(lowCount));
			if (cdfEnabled) {
				builder.append("\t\t").append(UtilitiesString.format(cumulativeLow));
			}
			builder.append(ke.d);
		}
		super.appendRows(builder);
		if (highCount > 0) {
			// nested high
			builder.append(UtilitiesString.format(getXMax())).append("\t---\t").append(UtilitiesString.format(highCount));
			if (cdfEnabled) {
				builder.append("\t\t").append(UtilitiesString.format(cumulativeHigh));
			}
			builder.append(ke.d);
		}
	}

	@Override
	@MireMexInternalAPI
	protected List<List<Object>> intervalRows() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		List<Object> row = null;
		if (lowCount > 0) {
			// nested low
			row = new ArrayList<Object>();
			table.add(row);

			row.add("");
			row.add(getXMin());
			row.add(lowCount);
			if (cdfEnabled) {
				// add CDF
				row.add("");
				row.add(cumulativeLow);
			}
		}
		table.addAll(super.intervalRows());
		if (highCount > 0) {
			// nested high
			row = new ArrayList<Object>();
			table.add(row);

			row.add(getXMax());
			row.add("");
			row.add(highCount);
			if (cdfEnabled) {
				// add CDF
				row.add("");
				row.add(cumulativeHigh);
			}
		}
		return table;
	}

	/**
	 * Builds the CDF, including the observations below and above the bounds, and finds the percentile interval indices.
	 */
	@Override
	protected void computeCdf() {

		// Sentinels: -2 and n + 1 mean "not reached yet". -1 means reached within the below-min
		// count. intervals means reached only once the above-min count is added.
		final int n = this.intervalCounts.length;
		final double count = statistics.count();
		// find intervals that are most close to CDF borders (percentLow,
		// 1-percentHigh)
		percentLowIndex = -2;
		percentHighIndex = n + 1;

		// CDF starts with nested low value
		cumulativeLow = lowCount;
		if (percentilesEnabled) {
			// Example with count 10, lowCount 1, intervalCounts {2, 3, 4} and both percents 0.1:
			// 1/10 >= 0.1 gives percentLowIndex = -1. The cdf becomes {3, 6, 10}, first reaching
			// 0.9 at index 2.
			double ratio = cumulativeLow / count;
			if (percentLow > 0 && ratio >= percentLow) {
				percentLowIndex = -1;
			}
			if (percentHigh > 0 && ratio >= 1 - percentHigh) {
				percentHighIndex = -1;
			}
		}
		// find cdf array
		for (int j = 0; j < n; j++) {
			int prev = j == 0 ? cumulativeLow : cdfCounts[j - 1];
			// add+cdf
			cdfCounts[j] = prev + intervalCounts[j];
			if (percentilesEnabled) {
				double ratio2 = cdfCounts[j] / count;
				if (percentLowIndex == -2 && percentLow > 0) {
					if (ratio2 >= percentLow) {
						percentLowIndex = j;
					}
				}
				if (percentHighIndex == n + 1 && percentHigh > 0) {
					if (ratio2 >= 1 - percentHigh) {
						percentHighIndex = j;
					}
				}
			}
		}

		// consider nested high value.
		cumulativeHigh = cdfCounts[n - 1] + highCount;
		if (percentilesEnabled) {
			double ratio = cumulativeHigh / count;
			if (percentLowIndex == -2 && percentLow > 0) {
				if (ratio >= percentLow) {
					percentLowIndex = intervals;
				}
			}
			if (percentHighIndex == n + 1 && percentHigh > 0) {
				if (ratio >= 1 - percentHigh) {
					percentHighIndex = intervals;
				}
			}
		}
	}

	/**
	 * Returns the part of data that is lower than {@link #min}. E.g. result 0.6 means, that only 0.4 of data entered actual x lower boundary ("X" on X-axis).
	 * 
	 * @return PDF value of data lower than minimal value (corresponds to nested low bars ("---" on X-axis))
	 */
	public double getPDFOutsideLow() {
		if (statistics.count() == 0) {
			return 0.0;
		}
		return ((double) lowCount) / statistics.count();
	}

	/**
	 * Returns the part of data that is higher than {@link #max}. E.g. result 0.6 means, that only 0.4 of data entered actual max boundary ("Y" on X-axis)
	 * 
	 * @return PDF value of data higher than maximal value (corresponds to nested high bars ("---" on X-axis))
	 */
	public double getPDFOutsideHigh() {
		if (statistics.count() == 0) {
			return 0.0;
		}
		return ((double) highCount) / statistics.count();
	}

	/**
	 * Returns the lowest X bound of the resulting table (the lowest bound of the first interval).
	 * 
	 * @return lowest bound of the X axis
	 */
	@Override
	public double getXMin() {
		return min;
	}

	/**
	 * Returns the highest X bound of the resulting table (the highest bound of the last interval).
	 * 
	 * @return highest bound of the X axis
	 */
	@Override
	public double getXMax() {
		return max;
	}

}
