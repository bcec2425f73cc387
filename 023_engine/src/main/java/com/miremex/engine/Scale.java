package com.miremex.engine;

import java.io.Serializable;

/**
 * Scale of a space: how many pixels of its drawing make one meter.
 */
public final class Scale implements Serializable {

	private static final long serialVersionUID = -2453580237516637187L;

	/** Ten pixels per meter, the scale models get unless they set their own. */
	public static final Scale DEFAULT_SCALE = new Scale(10);

	private final double pixelsPerMeter;

	public Scale(double pixelsPerMeter) {
		this.pixelsPerMeter = pixelsPerMeter;
	}

	/**
	 * Returns how many pixels make one of the given units.
	 */
	public double pixelsPerUnit(LengthUnits units) {
		return pixelsPerMeter * units.convertTo(1, LengthUnits.METER);
	}

	/**
	 * Converts a length in the given units to pixels.
	 */
	public double toPixels(double value, LengthUnits units) {
		return value * pixelsPerUnit(units);
	}

	/**
	 * Converts a length in pixels to the given units.
	 */
	public double toLengthUnits(double pixels, LengthUnits units) {
		return pixels / pixelsPerUnit(units);
	}
}
