/*
 * Sorts values into a fixed number of bins whose position and width adapt to the data. The first
 * value centres the range on itself. A later value outside the range first shifts the bins over
 * empty space; if that is not enough, groups of K neighbouring bins are merged so the range grows
 * K-fold. lowerBound and intervalWidth define the bin edges. firstActiveInterval and
 * activeIntervalTotal mark the span from the minimum's bin to the maximum's bin, and only that
 * span is covered by getXMin, getXMax, updateCumulative, text output and CSV export.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.TextSource;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueWriter;

public class HistogramSmartData extends HistogramData {

	private static final long serialVersionUID = 2312395612428666557L;

	private static final String LOWER_BOUND_LABEL = "\"Lower Bound\";";

	/**
	 * Restored by reset, and compared on import so data is only read into a histogram with the
	 * same starting width.
	 */
	private final double initialIntervalWidth;
	private double lowerBound;
	/**
	 * Start and length of the active window: the bins from the minimum collected value through the
	 * maximum.
	 */
	private int firstActiveInterval = 0;
	private int activeIntervalTotal = 0;

	public HistogramSmartData(int intervalCount, double initialIntervalWidth, boolean cdfEnabled,
			boolean percentilesEnabled, double percentLow, double percentHigh) {
		this(intervalCount, initialIntervalWidth, cdfEnabled, percentilesEnabled, percentLow, percentHigh, null);
	}

	public HistogramSmartData(int intervalCount, double initialIntervalWidth, boolean cdfEnabled,
			boolean percentilesEnabled, double percentLow, double percentHigh, DataUpdater_xjal updater) {
		super(intervalCount, cdfEnabled, percentilesEnabled, percentLow, percentHigh, updater);
		this.initialIntervalWidth = initialIntervalWidth;
		this.intervalWidth = initialIntervalWidth;
	}

	@Override
	public synchronized void reset() {
		super.reset();
		intervalWidth = initialIntervalWidth;
		lowerBound = 0;
		firstActiveInterval = 0;
		activeIntervalTotal = 0;
	}

	@Override
	public synchronized void add(double value) {
		int n = hitCounts.length;

		// Example: width 1, 10 bins, first value 3.7: floor gives 3, and (3 - 5) * 1 gives
		// lowerBound -2, so the range [-2, 8) holds the value in bin 5.
		if (statistics.count() == 0) {
			// first value
			lowerBound = (Math.floor(value / intervalWidth) - n / 2) * intervalWidth;
		} else if (!((value - lowerBound) / intervalWidth <= Integer.MAX_VALUE)) {
			// For later values, the negated test also rejects NaN, because any comparison with NaN
			// is false.
			throw new RuntimeException(String.format(UiMessages.VALUE_TOO_FAR, value));
		}
		// width is the span of the whole array, n * intervalWidth. The shifts below do not change
		// intervalWidth, so it stays valid after them.
		double high = lowerBound + n * intervalWidth;
		double width = high - lowerBound;

		int ival = (int) Math.floor((value - lowerBound) / intervalWidth);
		if (ival >= n || value >= high) {
			// The empty bins below the minimum's bin are dropped first, moving the range up
			// without merging. Example: minimum in bin 3 shifts everything down 3 bins.
			dropFirstIntervals((int) ((statistics.min() - lowerBound) / intervalWidth));
			if ((value - lowerBound) / intervalWidth >= n) {
				// insufficient width of the pdf 
				double K = Math.ceil((value - lowerBound) / width);
				int newK;
				if ((value - lowerBound) / (intervalWidth * K) >= n) {
					newK = ((int) K) + 1;
				} else {
					newK = (int) K;
				}
				mergeUp(newK);
			}
		} else if (ival < 0) {
			// Bins are shifted up until the maximum's bin sits in the last slot. Example: maximum
			// in bin 6 of 10 prepends 3 empty bins.
			int last = (int) ((statistics.max() - lowerBound) / intervalWidth);
			int shift = Math.min(n - 1, last);
			prependIntervals(n - 1 - shift);

			if (ival + n - 1 - shift < 0) {
				// shift failed, expand down 
				double K = Math.ceil((lowerBound + width - value) / width);
				double low2 = lowerBound - n * intervalWidth * (K - 1);
				int newK;
				if (value - low2 < 0) {
					newK = ((int) K) + 1;
				} else {
					newK = (int) K;
				}
				mergeDown(newK);
			}
		}

		if (ival == hitCounts.length - 1 && (value - lowerBound) / intervalWidth >= n) {
			// Only writes a diagnostic to standard error; ival here is from before any shift or
			// merge.
			System.err.println("HistogramSmartData.add(): ival == pdf.length - 1 && val >= (low + n * intervalWidth)");
		}
		// Recomputed because the shifts and merges above may have changed lowerBound and
		// intervalWidth.
		ival = (int) ((value - lowerBound) / intervalWidth);
		++hitCounts[ival];
		if (hitCounts[ival] > maxCount) {
			maxCount = hitCounts[ival];
		}

		statistics.add(value);
		// Example: lowerBound -2, width 1, minimum 0.5, maximum 4.2 gives firstActiveInterval 2
		// and 5 active bins (2..6). The maximum's bin is capped at n - 1.
		firstActiveInterval = (int) ((statistics.min() - lowerBound) / intervalWidth);
		activeIntervalTotal = Math
				.min(hitCounts.length - 1, (int) ((statistics.max() - lowerBound) / intervalWidth)) + 1
				- firstActiveInterval;

		if (cdfEnabled) {
			updateCumulative();
		}

		++version;
	}

	@Override
	void updateCumulative() {
		int n = hitCounts.length;
		double statCnt = statistics.count();
		// -1 and n mean not found. Running totals restart at the first active bin, and bins
		// outside the window are left as they are.
		lowPercentileIndex = -1;
		highPercentileIndex = n;

		for (int i = firstActiveInterval; i < firstActiveInterval + activeIntervalTotal; ++i) {
			if (i == firstActiveInterval) {
				cumulativeCounts[i] = hitCounts[i];
			} else {
				cumulativeCounts[i] = cumulativeCounts[i - 1] + hitCounts[i];
			}
			if (percentilesEnabled) {
				double crrVal = cumulativeCounts[i] / statCnt;
				if (lowPercentileIndex == -1 && percentLow > 0 && crrVal >= percentLow) {
					lowPercentileIndex = i;
				}
				if (highPercentileIndex == n && percentHigh > 0 && crrVal >= (1 - percentHigh)) {
					highPercentileIndex = i;
				}
			}
		}
	}

	@Override
	public double getIntervalWidth() {
		return super.getIntervalWidth();
	}

	public double getLowerBound() {
		return lowerBound;
	}

	@Override
	public double getXMin() {
		// Returns the edges of the active window, not of the whole array: with lowerBound -2,
		// width 1 and window 2..6, they are 0 and 5.
		return lowerBound + firstActiveInterval * intervalWidth;
	}

	@Override
	public double getXMax() {
		return lowerBound + (firstActiveInterval + activeIntervalTotal) * intervalWidth;
	}

	@Override
	protected int firstInterval() {
		// These overrides limit table, text and CSV rows to the active window.
		return firstActiveInterval;
	}

	@Override
	protected int activeIntervalCount() {
		return activeIntervalTotal;
	}

	@Override
	protected void writeFields(ValueWriter writer) {
		// Written in the order exportValue reads them back.
		writer.writeString("\"Initial Interval Width\";");
		writer.writeStringLine(ChartDataCsv.formatDouble(initialIntervalWidth));
		writer.writeString(LOWER_BOUND_LABEL);
		writer.writeStringLine(ChartDataCsv.formatDouble(lowerBound));
	}

	@Override
	protected final String exportValue(TextSource in) throws Exception {
		if (!"Automatically detected".equalsIgnoreCase(ChartDataCsv.readStringField("\"Values Range\";", in.read()))) {
			throw new Exception(String.format(UiMessages.VALUES_RANGE_MISMATCH, "Automatically detected"));
		}
		if (ChartDataCsv.readIntField("\"Number Of Intervals\";", in.read()) != intervalCount) {
			throw new Exception(UiMessages.INTERVAL_COUNT_MISMATCH);
		}

		reset();

		percentilesEnabled = "Enabled".equalsIgnoreCase(ChartDataCsv.readStringField("\"Percentiles\";", in.read()));
		if (percentilesEnabled) {
			percentLow = ChartDataCsv.readDoubleField("\"Low Percent\";", in.read());
			percentHigh = ChartDataCsv.readDoubleField("\"High Percent\";", in.read());
		}

		double _initialIntervalWidth = ChartDataCsv.readDoubleField("\"Initial Interval Width\";", in.read());
		// Compared exactly, so any difference in the written double rejects the block.
		if (_initialIntervalWidth != initialIntervalWidth) {
			throw new Exception(UiMessages.INITIAL_WIDTH_MISMATCH);
		}
		lowerBound = ChartDataCsv.readDoubleField(LOWER_BOUND_LABEL, in.read());

		// The restored statistics supply the min and max from which the active window is rebuilt
		// below.
		String line = statistics.exportValue(in);
		if (line == null) {
			line = in.read();
		}
		if (CDF_HEADER.equals(line)) {
			cdfEnabled = true;
		} else if (PDF_HEADER.equals(line)) {
			cdfEnabled = false;
		} else {
			throw new Exception(String.format(UiMessages.UNEXPECTED_HEADER, line));
		}

		int separator1, separator2;
		String firstUpperBound;
		boolean firstRow = true;
		// The window is widened to all bins only so the loop runs until the first row fixes the
		// real window.
		firstActiveInterval = 0;
		activeIntervalTotal = intervalCount;
		for (int i = firstInterval(); i < firstInterval() + activeIntervalCount(); ++i) {
			line = in.read();
			if (line == null) {
				throw ChartDataCsv.unexpectedEndException();
			} else if (line.length() == 0) {
				Utilities.traceln(UiMessages.NOT_ENOUGH_ROWS);
				if (firstRow) {
					// A block with no rows leaves an empty window and the initial width.
					intervalWidth = initialIntervalWidth;
					firstActiveInterval = 0;
					activeIntervalTotal = 0;
				}
				break;
			}
			separator1 = line.indexOf(';');
			if (separator1 < 0) {
				throw new Exception(expectedRowFormat());
			}
			separator2 = line.indexOf(';', separator1 + 1);
			if (separator2 < 0) {
				throw new Exception(expectedRowFormat());
			}

			if (firstRow) {
				firstRow = false;
				firstUpperBound = line.substring(separator1 + 1, separator2);

				intervalWidth = ChartDataCsv.parseDouble(firstUpperBound) - ChartDataCsv.parseDouble(line.substring(0, separator1));

				firstActiveInterval = (int) ((statistics.min() - lowerBound) / intervalWidth);
				activeIntervalTotal = Math
						.min(intervalCount - 1, (int) ((statistics.max() - lowerBound) / intervalWidth)) + 1
						- firstActiveInterval;
				// i jumps to the real first active bin, so the first row's count goes into that
				// bin and the loop bound follows the new window.
				i = firstInterval();
			}

			int pdfEnd = cdfEnabled ? line.indexOf(";", separator2 + 1) : line.length();
			if (pdfEnd < 0) {
				throw new Exception(expectedRowFormat());
			}

			int hits = Integer.parseInt(line.substring(separator2 + 1, pdfEnd));
			hitCounts[i] = hits;
			if (hits > maxCount) {
				maxCount = hits;
			}
		}

		if (line.length() > 0) {
			line = in.read();
			if (line == null) {
				throw ChartDataCsv.unexpectedEndException();
			} else if (line.length() == 0) {
				line = null;
			}
		} else {
			line = null;
		}

		if (cdfEnabled) {
			updateCumulative();
		}
		++version;

		return line;
	}

	/**
	 * Merges each run of K bins into one, keeping the lower edge fixed. Example: 10 bins, K = 3
	 * gives groups 0-2, 3-5, 6-8 and 9 going to bins 0..3, with 4..9 cleared. Writing in place is
	 * possible because each target index i/K is never above the first source bin i.
	 */
	private void mergeUp(int K) {
		if (K == 1) {
			return;
		}

		int n = hitCounts.length;
		int newIndex = 0;
		for (int i = 0; i < n; i += K) {
			int sum = 0;
			for (int j = i; j < i + K && j < n; ++j) {
				sum += hitCounts[j];
			}
			newIndex = i / K;
			hitCounts[newIndex] = sum;
			if (hitCounts[newIndex] > maxCount) {
				maxCount = hitCounts[newIndex];
			}
		}
		for (int i = newIndex + 1; i < n; ++i) {
			hitCounts[i] = 0;
		}

		intervalWidth *= K;
	}

	private void mergeDown(int K) {
		if (K == 1) {
			return;
		}

		int n = hitCounts.length;
		int newIndex = 0;
		for (int i = n - 1; i > -1; i -= K) {
			int sum = 0;
			for (int j = i; j > i - K && j > -1; --j) {
				sum += hitCounts[j];
			}
			// merged bins are packed towards the upper end
			newIndex = ((K - 1) * (n - 1) + i) / K;
			hitCounts[newIndex] = sum;
			if (hitCounts[newIndex] > maxCount) {
				maxCount = hitCounts[newIndex];
			}
		}
		for (int i = newIndex - 1; i > -1; --i) {
			hitCounts[i] = 0;
		}

		lowerBound -= n * intervalWidth * (K - 1);
		intervalWidth *= K;
	}

	/**
	 * Shifts counts down by K bins and clears the top K, moving lowerBound up by the same span;
	 * the bin edges of the remaining data are unchanged.
	 */
	private void dropFirstIntervals(int K) {
		if (K == 0) {
			return;
		}

		int n = hitCounts.length;
		int i = 0;
		for (; i + K < n; ++i) {
			hitCounts[i] = hitCounts[i + K];
		}

		for (i = n - K; i < n; ++i) {
			hitCounts[i] = 0;
		}

		lowerBound += K * intervalWidth;
	}

	/**
	 * Shifts counts up by K bins and clears the bottom K, moving lowerBound down so each count
	 * keeps its value range.
	 */
	private void prependIntervals(int K) {
		if (K == 0) {
			return;
		}

		int n = hitCounts.length;
		for (int i = n - 1; i > K - 1; --i) {
			hitCounts[i] = hitCounts[i - K];
		}

		for (int i = K - 1; i > -1; --i) {
			hitCounts[i] = 0;
		}

		lowerBound -= K * intervalWidth;
	}
}
