package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.Collection;

/**
 * Ground delegates getPeds and size to the single source set through setDataSource.
 */
public interface GroundDataSource {
	/**
	 * @return the list of pedestrians for this data source
	 */
	Collection<Agent> getPeds();

	/**
	 * @return the size
	 */
	int size();
}
