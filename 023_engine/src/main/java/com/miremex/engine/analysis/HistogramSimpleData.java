/*
 * Sorts values into a fixed number of equal bins over a fixed range, and counts values below or
 * above that range separately instead of resizing. Each add picks a bin or an outside counter,
 * raises maxCount, feeds the shared statistics and, while CDF is enabled, reruns updateCumulative.
 * updateCumulative chains running totals from the low outside count through the bins to the high
 * outside count and finds the percentile bins. Text and table output add rows for the outside
 * counts around the bin rows. exportValue reads back the CSV block that the base class writes, in
 * the same field order.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.TextSource;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class HistogramSimpleData extends HistogramData {

	private static final long serialVersionUID = 7264565415984050893L;

	/**
	 * These labels are used by both writeFields and exportValue, so the written and parsed field
	 * names always match.
	 */
	private static final String LOW_OUTSIDE_LABEL = "\"PDF Outside Low\";";
	private static final String HIGH_OUTSIDE_LABEL = "\"PDF Outside High\";";

	private double lowerBound;
	private double upperBound;
	/**
	 * A value below lowerBound or above upperBound goes only to these counters, never to
	 * hitCounts. Every added value is therefore counted exactly once across the bins and these two
	 * fields.
	 */
	private int outsideLowCount = 0;
	private int outsideHighCount = 0;
	/**
	 * Running totals set by updateCumulative: the low one covers outside-low values, and the high
	 * one covers everything through the last bin plus outside-high.
	 */
	private int cumulativeOutsideLow = 0;
	private int cumulativeOutsideHigh = 0;

	public HistogramSimpleData(int intervalCount, double minValue, double maxValue, boolean CDFEnabled,
			boolean percentilesEnabled, double percentLow, double percentHigh) {
		this(intervalCount, minValue, maxValue, CDFEnabled, percentilesEnabled, percentLow, percentHigh, null);
	}

	public HistogramSimpleData(int intervalCount, double minValue, double maxValue, boolean CDFEnabled,
			boolean percentilesEnabled, double percentLow, double percentHigh, DataUpdater_xjal updater) {
		super(intervalCount, CDFEnabled, percentilesEnabled, percentLow, percentHigh, updater);
		// Width example: minValue 0, maxValue 10 and 4 intervals give bins 2.5 wide.
		if (minValue >= maxValue) {
			throw EngineUtils.runtimeError(UiMessages.MIN_NOT_LESS_THAN_MAX);
		}
		this.intervalWidth = (maxValue - minValue) / intervalCount;
		this.lowerBound = minValue;
		this.upperBound = maxValue;
	}

	public synchronized void setMinMax(double minValue, double maxValue) {
		// Counts binned under the old edges would be wrong for the new ones, so all data and
		// statistics are cleared before the bounds and width change.
		reset();
		this.lowerBound = minValue;
		this.upperBound = maxValue;
		this.intervalWidth = (maxValue - minValue) / intervalCount;
	}

	@Override
	public synchronized void reset() {
		super.reset();
		outsideLowCount = 0;
		outsideHighCount = 0;
		cumulativeOutsideLow = 0;
		cumulativeOutsideHigh = 0;
	}

	@Override
	public synchronized void add(double value) {
		int count;
		// NaN fails both comparisons, so it reaches the in-range branch and is rejected there.
		if (value < lowerBound) {
			++outsideLowCount;
			count = outsideLowCount;
		} else if (value > upperBound) {
			++outsideHighCount;
			count = outsideHighCount;
		} else {
			if (Double.isNaN(value)) {
				throw new RuntimeException(String.format(UiMessages.NAN_VALUE, value));
			}

			// With bounds 0..10 and 10 bins of width 1, 3.7 maps to bin 3, and exactly 10 maps to
			// 10, which is pulled back into bin 9 so the upper bound is inclusive.
			int ival = (int) ((value - lowerBound) / intervalWidth);
			if (ival == intervalCount) {
				--ival;
			}
			++hitCounts[ival];
			count = hitCounts[ival];
		}
		// maxCount is the largest single count, including the outside counters.
		if (count > maxCount) {
			maxCount = count;
		}

		statistics.add(value);
		// With CDF disabled, the cumulative counts and percentile indices stay stale until
		// ensureHasCDF or another recompute.
		if (cdfEnabled) {
			updateCumulative();
		}

		++version;
	}

	@Override
	void appendRows(StringBuilder output) {
		// The outside rows appear only when non-empty: "---" stands for the open From of the low
		// row and the open To of the high row.
		if (outsideLowCount > 0) {
			output.append("---\t");
			output.append(Utilities.format(getXMin())).append('\t').append(Utilities.format(outsideLowCount));
			if (cdfEnabled) {
				output.append("\t\t").append(Utilities.format(cumulativeOutsideLow));
			}
			output.append(EngineUtils.LINE_SEPARATOR);
		}
		super.appendRows(output);
		if (outsideHighCount > 0) {
			output.append(Utilities.format(getXMax())).append("\t---\t").append(Utilities.format(outsideHighCount));
			if (cdfEnabled) {
				output.append("\t\t").append(Utilities.format(cumulativeOutsideHigh));
			}
			output.append(EngineUtils.LINE_SEPARATOR);
		}
	}

	@Override
	protected List<List<Object>> buildRows() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		if (outsideLowCount > 0) {
			List<Object> row = new ArrayList<Object>();
			table.add(row);
			row.add("");
			row.add(getXMin());
			row.add(outsideLowCount);
			if (cdfEnabled) {
				row.add("");
				row.add(cumulativeOutsideLow);
			}
		}
		table.addAll(super.buildRows());
		if (outsideHighCount > 0) {
			List<Object> row = new ArrayList<Object>();
			table.add(row);
			row.add(getXMax());
			row.add("");
			row.add(outsideHighCount);
			if (cdfEnabled) {
				row.add("");
				row.add(cumulativeOutsideHigh);
			}
		}
		return table;
	}

	@Override
	void updateCumulative() {
		int n = hitCounts.length;
		double statCnt = statistics.count();
		// Sentinels: -2 and n+1 mean not found yet, -1 means the percentile lies in the
		// outside-low values, and n means it lies in the outside-high values.
		lowPercentileIndex = -2;
		highPercentileIndex = n + 1;

		cumulativeOutsideLow = outsideLowCount;
		if (percentilesEnabled) {
			double crrOutsideLow = cumulativeOutsideLow / statCnt;
			// Example: 100 values, 5 below range, percentLow 0.1 gives 0.05, which is not enough,
			// so the search moves on to the bins.
			if (percentLow > 0 && crrOutsideLow >= percentLow) {
				lowPercentileIndex = -1;
			}
			if (percentHigh > 0 && crrOutsideLow >= (1 - percentHigh)) {
				highPercentileIndex = -1;
			}
		}

		for (int i = 0; i < n; ++i) {
			// Bin 0 continues from the outside-low total, so each cumulative count includes values
			// below the range.
			int previous = i == 0 ? cumulativeOutsideLow : cumulativeCounts[i - 1];
			cumulativeCounts[i] = previous + hitCounts[i];
			if (percentilesEnabled) {
				double crrVal = cumulativeCounts[i] / statCnt;
				if (lowPercentileIndex == -2 && percentLow > 0 && crrVal >= percentLow) {
					lowPercentileIndex = i;
				}
				// The high percentile is the first position where the cumulative fraction reaches
				// 1 - percentHigh, for example 0.9 when percentHigh is 0.1.
				if (highPercentileIndex == n + 1 && percentHigh > 0 && crrVal >= (1 - percentHigh)) {
					highPercentileIndex = i;
				}
			}
		}

		cumulativeOutsideHigh = cumulativeCounts[n - 1] + outsideHighCount;
		if (percentilesEnabled) {
			double crrOutsideHigh = cumulativeOutsideHigh / statCnt;
			if (lowPercentileIndex == -2 && percentLow > 0 && crrOutsideHigh >= percentLow) {
				lowPercentileIndex = n;
			}
			if (highPercentileIndex == n + 1 && percentHigh > 0 && crrOutsideHigh >= (1 - percentHigh)) {
				highPercentileIndex = n;
			}
		}
	}

	/**
	 Returns a fraction of all collected values that are less than {@link #getXMin() minimum range value}. (essentially, it's a
	 probability density for values less than {@link #getXMin() minimum range value}).  If no values were collected,
	 returns 0.
	 @return a fraction of all collected values that are less than {@link #getXMin() minimum range value}.
	 */
	public double getPDFOutsideLow() {
		if (statistics.count() == 0) {
			return 0;
		}
		return (double) outsideLowCount / statistics.count();
	}

	/**
	 Returns a fraction of all collected values that are greater than {@link #getXMax() maximum range value}. (essentially,
	 it's a probability density for values greater than {@link #getXMax() maximum range value}).  If no values were collected,
	 returns 0.
	 @return a fraction of all collected values that are greater than {@link #getXMax() maximum range value}.
	 */
	public double getPDFOutsideHigh() {
		if (statistics.count() == 0) {
			return 0;
		}
		return (double) outsideHighCount / statistics.count();
	}

	@Override
	public double getXMin() {
		return lowerBound;
	}

	@Override
	public double getXMax() {
		return upperBound;
	}

	@Override
	protected void writeFields(ValueWriter writer) {
		writer.writeString(LOW_OUTSIDE_LABEL);
		writer.writeIntLine(outsideLowCount);
		writer.writeString(HIGH_OUTSIDE_LABEL);
		writer.writeIntLine(outsideHighCount);
	}

	@Override
	protected final String exportValue(TextSource in) throws Exception {
		// Mode and interval count are checked before reset, so a mismatched block throws and
		// leaves the current data untouched.
		if (!"Fixed".equalsIgnoreCase(ChartDataCsv.readStringField("\"Values Range\";", in.read()))) {
			throw new Exception(UiMessages.VALUES_RANGE_NOT_FIXED);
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

		// Read in the order writeFields writes them: after the percentile settings and before the
		// statistics block.
		outsideLowCount = ChartDataCsv.readIntField(LOW_OUTSIDE_LABEL, in.read());
		outsideHighCount = ChartDataCsv.readIntField(HIGH_OUTSIDE_LABEL, in.read());

		// The statistics reader may already have read the next line and return it; otherwise the
		// header line is read here.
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

		String firstUpperBound = null;
		boolean firstRow = true;
		for (int i = firstInterval(); i < firstInterval() + activeIntervalCount(); ++i) {
			line = in.read();
			if (line == null) {
				throw ChartDataCsv.unexpectedEndException();
			} else if (line.length() == 0) {
				Utilities.traceln(UiMessages.NOT_ENOUGH_ROWS);
				break;
			}
			int separator1 = line.indexOf(';');
			if (separator1 < 0) {
				throw new Exception(expectedRowFormat());
			}
			int separator2 = line.indexOf(';', separator1 + 1);
			if (separator2 < 0) {
				throw new Exception(expectedRowFormat());
			}
			// Each row's To value is kept, so after the loop upperBound comes from the last row
			// read.
			firstUpperBound = line.substring(separator1 + 1, separator2);

			if (firstRow) {
				firstRow = false;

				// The range is rebuilt from the file, not from the constructor: lowerBound is the
				// first row's From, and the width is its To minus From.
				lowerBound = ChartDataCsv.parseDouble(line.substring(0, separator1));
				intervalWidth = ChartDataCsv.parseDouble(firstUpperBound) - lowerBound;
			}

			// When a CDF column is present, the hit count ends at the third ';'. The CDF value
			// itself is not parsed, because updateCumulative recomputes it.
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
		upperBound = firstUpperBound != null ? ChartDataCsv.parseDouble(firstUpperBound) : lowerBound;

		// After a complete block, one more line is read: a blank separator yields null, and any
		// other line is returned to the caller as already consumed.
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
}
