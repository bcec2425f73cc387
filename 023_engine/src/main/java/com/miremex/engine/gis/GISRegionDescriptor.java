/*
 * Describes one region as a markup descriptor plus an array of coordinates.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Arrays;

@MireMexInternalAPI
public class GISRegionDescriptor extends GISMarkupDescriptor {

	private static final long serialVersionUID = -6767098464682694259L;
	
	private final double[] coords;

	public GISRegionDescriptor(long id, String name, String address, String clazz, String type, double[] coords) {
		super(id, name, address, clazz, type);
		this.coords = coords;
	}
	
	public double[] getCoords() {
		// Hands out a copy, so callers cannot change the stored coordinates through it; the
		// constructor keeps the caller's array itself, and a null array makes this throw.
		return Arrays.copyOf(coords, coords.length);
	}
	
}
