package com.miremex.engine;

/**
 * Extension of an environment with distances between its agents.
 */
public interface ExtEnvironmentWithMetrics extends ExtEnvironmentInteractive {

	double getNetworkConnectionRange();

	void setNetworkAllInRange(double connectionRange);

	@MireMexInternalAPI
	void connectAllInRange_xjal();
}
