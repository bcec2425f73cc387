/*
 * Updater whose update overloads all do nothing and whose getDataXValue throws; DEFAULT is the
 * shared instance data sets fall back on.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.b;

import java.io.Serializable;

@MireMexInternalCodegenAPI
public class DataUpdater_xjal implements Serializable {

	private static final long serialVersionUID = 2877190654801130229L;
	
	static final DataUpdater_xjal DEFAULT = new DataUpdater_xjal();

	public void update(BasicDataSet s) {
	}

	public void update(HistogramData s) {
	}
	
	public void update(Histogram2DData s) {
	}

	public void update(StatisticsContinuous s) {
	}

	public void update(StatisticsDiscrete s) {
	}

	/**
	 * This throw is what BasicDataSet.add(double y) reaches when no updater was given.
	 */
	public double getDataXValue() {
		throw new UnsupportedOperationException(b.e);
	}

}
