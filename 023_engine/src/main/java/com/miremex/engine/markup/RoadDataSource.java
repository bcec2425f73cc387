package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;

import java.util.List;

/**
 * Provides the data about the road traffic in order for the road
 * to visualize it
 */
public interface RoadDataSource {
	/**
	 * Returns the average speed of the cars on the road
	 *
	 * @param forward <code>true</code> to compute the speed for cars
	 * that are moving along the road's forward direction
	 *
	 * @param units units to return the speed in
	 *
	 * @return the average speed
	 */
	public double getAverageSpeed(boolean forward, double radius, SpeedUnits units);

	/**
	 * forward has the same meaning as in getAverageSpeed. Road returns 0 or an empty list when no
	 * source is set.
	 */
	public int nCars(boolean forward);
	public List<Agent> getCars(boolean forward);
}
