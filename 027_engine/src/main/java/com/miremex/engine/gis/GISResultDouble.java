/*
 * Holds a numeric GIS query outcome in one of three states: a value, nothing found, or an error.
 * The empty and error results are shared instances whose NaN is never returned, since getAsDouble
 * throws for both.
 */
package com.miremex.engine.gis;

import java.util.NoSuchElementException;

/**
 * Outcome of a GIS query with a number, such as a route distance.
 */
public final class GISResultDouble extends AbstractGISResult {

	private static final GISResultDouble EMPTY = new GISResultDouble(State.EMPTY, Double.NaN);
	private static final GISResultDouble ERROR = new GISResultDouble(State.ERROR, Double.NaN);

	private final double value;

	private GISResultDouble(State state, double value) {
		super(state);
		this.value = value;
	}

	public static GISResultDouble of(double value) {
		return new GISResultDouble(State.PRESENT, value);
	}

	public static GISResultDouble empty() {
		return EMPTY;
	}

	public static GISResultDouble error() {
		return ERROR;
	}

	/**
	 * Throws NoSuchElementException unless a value is present; its message tells a failed query
	 * from one that found nothing.
	 */
	public double getAsDouble() {
		if (!isPresent()) {
			throw new NoSuchElementException(isError() ? "GIS query failed" : "GIS query found nothing");
		}
		return value;
	}
}
