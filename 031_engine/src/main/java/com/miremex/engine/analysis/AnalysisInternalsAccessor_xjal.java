/*
 * Static pass-throughs that let code outside this package read package-level state of chart data.
 * They cover the plain data table of any ChartItem, the percentile index fields, drawn interval
 * range and CDF preparation of a HistogramData, and the envelopes, raw and cumulative counts and
 * maxCounts of a Histogram2DData. The private constructor stops instantiation, and each method
 * only forwards to the object it is given.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

/**
 * This class is not part of the public API. For internal use only.
 * 
 */
@MireMexInternalAPI
public class AnalysisInternalsAccessor_xjal {
	private AnalysisInternalsAccessor_xjal() {
	}


	@MireMexInternalAPI
	public static List<List<Object>> getPlainDataTable(ChartItem dataItem) {
		return dataItem.getPlainDataTable();
	}


	@MireMexInternalAPI
	public static int ilowpercent(HistogramData h) {
		return h.lowPercentileIndex;
	}


	@MireMexInternalAPI
	public static int ihighpercent(HistogramData h) {
		return h.highPercentileIndex;
	}
	

	@MireMexInternalAPI
	public static double[] envelopes(Histogram2DData h) {
		return h.envelopes;
	}
	

	@MireMexInternalAPI
	public static int cdfRaw(Histogram2DData h, int i, int j) {
		return h.cumulativeCount(i, j);
	}
	

	@MireMexInternalAPI
	public static int pdfRaw(Histogram2DData h, int i, int j) {
		// Indices go straight into the counts array, so an out-of-range i or j raises
		// ArrayIndexOutOfBoundsException.
		return h.counts[i][j];
	}

	@MireMexInternalAPI
	public static double pdfmax(Histogram2DData h, int i) {
		return h.maxCounts[i];
	}


	@MireMexInternalAPI
	public static int noOfIntervalsToDraw(HistogramData h) {
		return h.activeIntervalCount();
	}


	@MireMexInternalAPI
	public static int firstIntervalToDraw(HistogramData h) {
		return h.firstInterval();
	}


	@MireMexInternalAPI
	public static void ensureHasCDF(HistogramData h) {
		h.ensureHasCDF();
	}
}
