package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

/**
 * Provides the data about the road traffic in order for the road
 * to visualize it
 */
@MireMexInternalAPI
public interface RoadBasicDataSource {
	/**
	 * Returns a list containing the cars on the road,
	 * or an empty list if there are no cars
	 *
	 * @return a list of cars
	 */
	public List<Agent> getCars();

	/**
	 * Returns the number of cars on the road, or 0 if there
	 * are no cars
	 *
	 * @return the number of cars
	 */
	public int nCars();
}
