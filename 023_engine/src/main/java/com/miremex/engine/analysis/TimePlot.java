package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

/**
 * A plot of data sets over model time: the x values of the data sets are the times their values
 * were recorded.
 */
public class TimePlot extends Plot {

	private static final long serialVersionUID = 2871365260337781620L;

	/**
	 * This is a constructor for internal use in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public TimePlot(Presentable owner, int apiUsage, int apiVersion) {
		super(owner, apiUsage, apiVersion);
	}
}
