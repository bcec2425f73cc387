package com.miremex.engine.analysis;

import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.b;

/**
 * A fixed number of intervals over the window [lowerBound, lowerBound + n * intervalWidth). The
 * window shifts and widens so every observation falls inside it.
 */
public class HistogramSmartData extends HistogramData {

	private static final long serialVersionUID = 2312395612428666557L;
	/**
	 * The initial interval width. When intervals are merged, the width is multiplied by the merge factor.
	 */
	private final double initialWidth;
	/** An endpoint that is the lowest bound of one of the intervals. */
	private double lowerBound;

	// mutable fields
	/** Interval of the histogram, associated with the leftmost observation. */
	private int firstIndex = 0;
	/** Number of intervals from the leftmost to the rightmost observation that take part in the histogram */
	private int occupiedCount = 0;

	public HistogramSmartData(int intervals, double initialWidth, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh) {
		this(intervals, initialWidth, cdfEnabled, percentilesEnabled, percentLow, percentHigh, null);
	}

	public HistogramSmartData(int intervals, double initialWidth, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh,
			DataUpdater_xjal updater) {
		super(intervals, cdfEnabled, percentilesEnabled, percentLow, percentHigh, updater);

		this.initialWidth = initialWidth;
		this.intervalWidth = this.initialWidth;
	}

	/**
	 * Clears the statistics.
	 */
	@Override
	public synchronized void reset() {
		super.reset();
		intervalWidth = initialWidth;
		lowerBound = 0;
		firstIndex = 0;
		occupiedCount = 0;
	}

	/**
	 * Adds a value to the data set.
	 * 
	 * @param val
	 *            value to add
	 */
	@Override
	public synchronized void add(double val) {
		final int n = this.intervalCounts.length;

		if (statistics.count() == 0) { // this is the first value
			// The first value lands near the middle of the window. With n = 10, width 2 and val =
			// 7: (3 - 5) * 2 = -4, giving window [-4, 16) and index 5.
			lowerBound = (Math.floor(val / intervalWidth) - n / 2) * intervalWidth;
		} else if (!((val - lowerBound) / intervalWidth <= Integer.MAX_VALUE)) {
			// check if Integer.MAX_VALUE is exceeded
			throw new RuntimeException(UtilitiesError.formatSafe(b.bg, val));
		}
		// check if rescaling is needed
		// upper bound of the interval
		double upperBound = lowerBound + n * intervalWidth;
		// length of the interval
		double width = upperBound - lowerBound;

		// find out the interval index the value falls into
		int intervalIndex = (int) Math.floor((val - lowerBound) / intervalWidth);
		// First slide the window so the minimum observation sits in interval 0, then merge
		// intervals if val still does not fit. Example with n = 10, width 2, lowerBound -4, min 7,
		// val 40: shift 5 gives lowerBound 6. Then t = ceil(34 / 20) = 2, giving width 4 and
		// window [6, 46).
		if (intervalIndex >= n || val >= upperBound) {
			// need to rescale up because val is out of range on the right
			shiftDown((int) ((statistics.min() - lowerBound) / intervalWidth));
			if ((val - lowerBound) / intervalWidth >= n) {
				// need to rescale up more
				double t = Math.ceil((val - lowerBound) / width);
				// The quotient is checked with the final t, and t is raised by one if rounding
				// left val outside.
				if ((val - lowerBound) / (t * intervalWidth) >= n) { // rounding errors
					t += 1;
				}
				mergeForward((int) t);
			}
		}

		else if (intervalIndex < 0) {
			// need to rescale down because val is out of range on the left
			int upperRange = Math.min(n - 1, (int) ((statistics.max() - lowerBound) / intervalWidth));
			shiftUp(n - 1 - upperRange);
			// intervalIndex is the index before the shift, and shiftUp moves every index up by n -
			// 1 - upperRange. A sum still below 0 means val remains left of the window.
			if (intervalIndex + n - 1 - upperRange < 0) {
				double t = Math.ceil((lowerBound + width - val) / width);
				if ((val - (lowerBound - n * intervalWidth * (t - 1))) < 0) { // rounding errors
					t += 1;
				}
				mergeBackward((int) t);
			}
		}
		if (intervalIndex == intervalCounts.length - 1 && (val - lowerBound) / intervalWidth >= n) {
			System.err.println("HistogramSmartData.add(): ival == pdf.length - 1 && val >= (low + n * intervalWidth)");
		}
		// update intervals
		intervalIndex = (int) ((val - lowerBound) / intervalWidth);
		++intervalCounts[intervalIndex];
		if (intervalCounts[intervalIndex] > maxIntervalCount) {
			maxIntervalCount = intervalCounts[intervalIndex];
		}
		statistics.add(val);
		// update important indices
		firstIndex = (int) ((statistics.min() - lowerBound) / intervalWidth);
		occupiedCount = Math.min(n - 1, (int) ((statistics.max() - lowerBound) / intervalWidth)) + 1 - firstIndex;
		dirty = true;
		++d;
	}

	/**
	 * Builds the CDF over the occupied intervals and finds the percentile interval indices.
	 */
	@Override
	protected void computeCdf() {

		final int n = intervalCounts.length;
		final double count = statistics.count();
		// find intervals that are most close to CDF borders (percentLow,
		// 1-percentHigh)
		percentLowIndex = -1;
		percentHighIndex = n;
		// stage 1: find cdf and percentile indices
		for (int j = firstIndex; j < firstIndex + occupiedCount; j++) {
			if (j == firstIndex) {
				cdfCounts[j] = intervalCounts[j];
			} else {
				// add+cdf
				cdfCounts[j] = cdfCounts[j - 1] + intervalCounts[j];
			}
			if (percentilesEnabled) {
				double ratio2 = cdfCounts[j] / count;
				if (percentLowIndex == -1 && percentLow > 0) {
					if (ratio2 >= percentLow) {
						percentLowIndex = j;
					}
				}
				if (percentHighIndex == n && percentHigh > 0) {
					if (ratio2 >= 1 - percentHigh) {
						percentHighIndex = j;
					}
				}
			}
		}
	}

	/**
	 * Returns the length of a single histogram interval.
	 * 
	 * @return width of a single histogram interval
	 */
	@Override
	public double getIntervalWidth() {
		return super.getIntervalWidth();
	}

	/**
	 * Returns the lowest bound of the plot for an empty interval.
	 * 
	 * @return lowest bound of the plot for an empty interval
	 */
	public double getLowerBound() {
		return lowerBound;
	}

	/**
	 * Returns the lowest X bound of the resulting table (the lowest bound of the first displayed interval).
	 * 
	 * @return lowest bound of the X axis
	 */
	@Override
	public double getXMin() {
		return lowerBound + firstIndex * intervalWidth;
	}

	/**
	 * Returns the highest X bound of the resulting table (the highest bound of the last displayed interval).
	 * 
	 * @return highest bound of the X axis
	 */
	@Override
	public double getXMax() {
		return lowerBound + (firstIndex + occupiedCount) * intervalWidth;
	}

	@Override
	protected int rangeStart() {
		return firstIndex;
	}

	@Override
	protected int rangeLength() {
		return occupiedCount;
	}

	/**
	 * Merges to neighboring intervals
	 * 
	 * @param multiplicity
	 *            factor to merge intervals with
	 */
	private void mergeForward(int multiplicity) {
		if (multiplicity == 1) {
			return;
		}
		final int n = this.intervalCounts.length;
		int sum;
		int targetInterval = 0;
		// merge intervals
		for (int i = 0; i < n; i += multiplicity) {
			int j;
			// sum PDFs
			for (sum = 0, j = i; j < i + multiplicity && j < n; j++) {
				sum += intervalCounts[j];
			}
			targetInterval = i / multiplicity;
			intervalCounts[targetInterval] = sum;
			if (intervalCounts[targetInterval] > maxIntervalCount) {
				maxIntervalCount = intervalCounts[targetInterval];
			}
		}
		// cut off unused elements
		for (int j = targetInterval + 1; j < n; j++) {
			intervalCounts[j] = 0;
		}
		// adjust width
		intervalWidth *= multiplicity;
	}

	/**
	 * Merges to neighboring intervals
	 * 
	 * @param multiplicity
	 *            factor to merge intervals with
	 */
	private void mergeBackward(int multiplicity) {
		if (multiplicity == 1) {
			return;
		}
		final int n = intervalCounts.length;
		int sum;
		int targetInterval = 0;
		// merge intervals
		for (int i = n - 1; i > -1; i -= multiplicity) {
			int j;
			// sum PDFs
			for (sum = 0, j = i; j > i - multiplicity && j > -1; j--) {
				sum += intervalCounts[j];
			}
			targetInterval = (i + (multiplicity - 1) * (n - 1)) / multiplicity;
			intervalCounts[targetInterval] = sum;
			if (intervalCounts[targetInterval] > maxIntervalCount) {
				maxIntervalCount = intervalCounts[targetInterval];
			}
		}
		// cut off unused elements
		for (int j = targetInterval - 1; j > -1; j--) {
			intervalCounts[j] = 0;
		}
		// adjust low bound and width
		lowerBound -= n * intervalWidth * (multiplicity - 1);
		intervalWidth *= multiplicity;
	}

	/**
	 * Shifts all interval to the begining.
	 * 
	 * @param gap
	 *            Where to shift.
	 */
	private void shiftDown(int gap) {
		if (gap == 0) {
			return;
		}
		final int n = intervalCounts.length;
		// gap is the index of the minimum observation, so the intervals dropped on the left are
		// empty.
		for (int i = 0; i + gap < n; i++) {
			intervalCounts[i] = intervalCounts[i + gap];
		}
		// clean the tail
		for (int i = n - gap; i < n; i++) {
			intervalCounts[i] = 0;
		}
		// shift
		lowerBound += gap * intervalWidth;
	}

	/**
	 * Shifts all interval to the end.
	 * 
	 * @param gap
	 *            Where to shift.
	 */
	private void shiftUp(int gap) {
		if (gap == 0) {
			return;
		}

		// gap is the distance from the maximum observation's interval to n - 1, so the intervals
		// pushed off the right are empty.
		for (int i = intervalCounts.length - 1; i > gap - 1; i--) {
			intervalCounts[i] = intervalCounts[i - gap];
		}
		// clean the beginning
		for (int i = gap - 1; i > -1; i--) {
			intervalCounts[i] = 0;
		}
		lowerBound -= gap * intervalWidth;
	}

}
