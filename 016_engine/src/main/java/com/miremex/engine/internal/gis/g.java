package com.miremex.engine.internal.gis;

import java.util.List;

/**
 * The geo-path simplifier under the name {@code GISGeneralizationUtils} uses: Douglas-Peucker
 * simplification of latitude, longitude pairs, done by {@link GeoPathSimplifier}.
 */
public final class g {

	private static final g INSTANCE = new g();

	private g() {
	}

	public static g i() {
		return INSTANCE;
	}

	/**
	 * @param coordinates latitude, longitude pairs; compacted in place
	 * @param tolerance largest distance in meters of a dropped point from the simplified path
	 * @param indices if not null, receives the original indices of the kept points
	 * @return the kept points
	 */
	public double[] i(double[] coordinates, double tolerance, List<Integer> indices) {
		return GeoPathSimplifier.getInstance().simplify(coordinates, tolerance, indices);
	}
}
