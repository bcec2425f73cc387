package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;

/**
 * The role an agent type plays in the process flowcharts of the libraries.
 */
public final class FlowChartsUsageUtil {

	private FlowChartsUsageUtil() {
	}

	/**
	 * @return the usage an agent type declares, or null when it declares none
	 */
	public static FlowChartsUsage lookup(FlowChartsUsage usage) {
		return usage;
	}
}
