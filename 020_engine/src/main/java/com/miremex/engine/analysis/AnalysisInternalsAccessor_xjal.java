/*
 * Public static pass-throughs to members of ChartItem, HistogramData and Histogram2DData for
 * callers outside this package; the private constructor prevents instances.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class AnalysisInternalsAccessor_xjal {
	
	private AnalysisInternalsAccessor_xjal() {		
	}
	
	@MireMexInternalAPI
	public static List<List<Object>> getPlainDataTable(ChartItem item) {
		// getPlainDataTable is protected in ChartItem, so code in this package can call it where
		// outside code cannot.
		return item.getPlainDataTable();
	}
	
	@MireMexInternalAPI
	public static int ilowpercent(HistogramData h) {
		return h.k; 
	}
	
	@MireMexInternalAPI
	public static int ihighpercent(HistogramData h) {
		return h.g; 
	}
	
	@MireMexInternalAPI
	public static double[] envelopes(Histogram2DData h) {
		return h.b_2; 
	}
	
	@MireMexInternalAPI
	public static int cdfRaw(Histogram2DData h, int x, int y) {
		return h.d(x, y); 
	}
	
	@MireMexInternalAPI
	public static int pdfRaw(Histogram2DData h, int x, int y) {
		// Reads the array directly, so x and y must be valid indices or an
		// ArrayIndexOutOfBoundsException follows.
		return h.a[x][y]; 
	}
	
	@MireMexInternalAPI
	public static double pdfmax(Histogram2DData h, int x) {
		return h.n[x]; 
	}

	@MireMexInternalAPI
	public static int noOfIntervalsToDraw(HistogramData data) {
		return data.j();
	}
	
	@MireMexInternalAPI
	public static int firstIntervalToDraw(HistogramData data) {
		return data.n();
	}
	
	@MireMexInternalAPI
	public static void ensureHasCDF(HistogramData data) {
		data.d();
	}
	
}
