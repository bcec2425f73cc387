package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.RailwayTrack;

import java.util.stream.Stream;

/**
 * Helper functions related to density map
 */
@MireMexInternalLibraryAPI
public class DensityMapUtils {
	// utility class
	private DensityMapUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Round density to the nearest measurement unit.
	 *
	 * @param initialDensity Initial density.
	 * @return Rounded density.
	 */
	public static double roundDensity(double initialDensity) {
		final double resolution = 0.001;
		// Example: 1.23456 gives 1.235. The result is a double, so it may not be an exact decimal.
		return (double) Math.round(initialDensity / resolution) * resolution;
	}

	/**
	 * Calculate the inflow modifier for density, based on the local metric.
	 *
	 * @param element       Map element of interest.
	 * @param agent         Agent occupying the {@code element}.
	 * @param agentAreaUnit Context area units.
	 * @return Inflow modifier for the local density.
	 */
	public static double calculateDensityModifier(DensityMapCompatibleNetworkElement element, Agent agent, AreaUnits agentAreaUnit) {
		if (element == null || agentAreaUnit == null) {
			return 0;
		}
		final LengthUnits lengthUnits = agentAreaUnit.getLengthUnits();
		final DensityMapCompatibleNetworkElement.NDimensionalSpatialMetric densityMapDistance = element.getDensitySpatialMetric(agentAreaUnit);
		double agentOccupancyDimensions;
		// Occupancy uses as many dimensions as the element's metric: the longer side for 1, the
		// footprint for 2, the volume for 3. Any other count gives 0.
		switch (densityMapDistance.nDimensions()) {
			case 1:
				agentOccupancyDimensions = Math.max(agent.getWidth(lengthUnits), agent.getLength(lengthUnits));
				break;
			case 2:
				agentOccupancyDimensions = agent.getWidth(lengthUnits) * agent.getLength(lengthUnits);
				break;
			case 3:
				agentOccupancyDimensions = agent.getWidth(lengthUnits) * agent.getLength(lengthUnits) * agent.getHeight(lengthUnits);
				break;
			default:
				agentOccupancyDimensions = 0;
		}
		// This overrides the switch result.
		if (element instanceof RailwayTrack) {
			// railway track is always 1-dimensional regardless of the wagon shape
			agentOccupancyDimensions = agent.getLength(lengthUnits);
		}
		// An agent larger than the element yields 0 rather than a modifier above 1. Example:
		// length 2 on a 10-unit path gives 0.2.
		if (densityMapDistance.value() < agentOccupancyDimensions) {
			return 0;
		}
		return agentOccupancyDimensions / densityMapDistance.value();
	}

	/**
	 * Determine if {@code currentDensity} is equivalent to 0, within the limits of the floating-point comparison.
	 *
	 * @param currentDensity Current density.
	 * @return If it is 0 for practical purposes.
	 */
	public static boolean isZeroDensity(double currentDensity) {
		final double resolution = 0.001;
		// Negative values also count as zero.
		if (currentDensity < resolution) {
			return true;
		}
		return false;
	}

	/**
	 * Determine if the densities are equivalent within the limits of the floating-point comparison.
	 *
	 * @param comparisonReferenceDensity Density to compare to.
	 * @param currentDensity Current density.
	 * @return If the densities are equivalent in practice.
	 */
	public static boolean areDensitiesEqual(double comparisonReferenceDensity, double currentDensity) {
		final double resolution = 0.001;
		// A difference of exactly the resolution is not equal.
		if (Math.abs(currentDensity - comparisonReferenceDensity) < resolution) {
			return true;
		}
		return false;
	}

	/**
	 * Find the level that has density map parameters.
	 *
	 * @param baseAgent     Agent to start searching for levels from.
	 * @param densityMapType Type of density map.
	 * @param densityMapBasisType Type of density map basis.
	 * @return First level to have the density map.
	 */
	public static Level findLevelWithDensityMap(Agent baseAgent, DensityMapType densityMapType, DensityMapBasisType densityMapBasisType) {
		if (baseAgent == null) {
			return null;
		}
		Agent rootAgent = baseAgent.getRootAgent();
		if (rootAgent == null) {
			return null;
		}
		// Returns the first matching level in getLevels order.
		return Stream.of(rootAgent.getLevels())
			.filter(l -> l.hasDensityMap(densityMapType, densityMapBasisType))
			.findFirst()
			.orElse(null);
	}

	/**
	 * Find the level that has density map parameters for the given input.
	 *
	 * @param baseLevel     Level to start searching in.
	 * @param densityMapType Type of density map.
	 * @param densityMapBasisType Type of density map basis.
	 * @return First level to have the density map.
	 */
	public static Level findLevelWithDensityMap(Level baseLevel, DensityMapType densityMapType, DensityMapBasisType densityMapBasisType) {
		if (baseLevel == null) {
			return null;
		}
		if (baseLevel.hasDensityMap(densityMapType, densityMapBasisType)) {
			return baseLevel;
		}
		// Does not climb level by level: it jumps to the root agent of the owner and scans all of
		// its levels.
		return findLevelWithDensityMap(baseLevel.getOwner(), densityMapType, densityMapBasisType);
	}

	/**
	 * Calculate marker margins per type of object represented by density map.
	 * @return Difference between the page dimension and the maximum value of the page position to use for animation.
	 */
	@MireMexInternalAPI
	public static double calculateDensityMapAnimationMargin(double currentDensity, Agent agent) {
		if (agent == null) {
			return 0;
		}
		// The margin is at least half a meter in pixels and grows as 20% of the density. Example:
		// density 10 gives 2 when that exceeds the half meter.
		return Math.max(agent.toPixels(.5, AgentConstants.METER), currentDensity * .2);
	}
}
