/*
 * Lists the network topology kinds, each carrying a display name from AnalysisMessages that
 * formatName returns unchanged.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Type of network topology with respect of its direction and distribution
 */
public enum NetworkType 
{
	NETWORK_USER_DEFINED  (AnalysisMessages.NETWORK_USER_DEFINED_NAME),
	NETWORK_RANDOM        (AnalysisMessages.NETWORK_RANDOM_NAME),
	NETWORK_ALL_IN_RANGE(AnalysisMessages.NETWORK_ALL_IN_RANGE_NAME),
	NETWORK_RING_LATTICE  (AnalysisMessages.NETWORK_RING_LATTICE_NAME),
	NETWORK_SMALL_WORLD   (AnalysisMessages.NETWORK_SMALL_WORLD_NAME),
	NETWORK_SCALE_FREE    (AnalysisMessages.NETWORK_SCALE_FREE_NAME);
	
	/**
	 * Set once by the constructor and never changed.
	 */
	final private String format;
	
	NetworkType(final String format)
	{
		this.format = format;
	}
	
	public final String formatName()
	{
		return format;
	}	
}
