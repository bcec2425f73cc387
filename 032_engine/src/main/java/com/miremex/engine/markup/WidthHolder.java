package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;

import java.io.Serializable;

/**
 * A width of markup given either in pixels or in length units; read in pixels through the space
 * of the element it belongs to.
 */
class WidthHolder implements Serializable {
	private static final long serialVersionUID = -4719302740268125566L;

	private double value;
	/** The units of {@link #value}; null when it is in pixels. */
	private LengthUnits units;

	WidthHolder(double value, LengthUnits units) {
		this.value = value;
		this.units = units;
	}

	void setInitialPixels(double pixels) {
		setPixels(pixels);
	}

	void setPixels(double pixels) {
		value = pixels;
		units = null;
	}

	void setLength(double length, LengthUnits units) {
		value = length;
		this.units = units;
	}

	double getPixels(AbstractMarkup element) {
		return units == null ? value : element.getSpace().toPixels(value, units);
	}

	double getLength(Agent space, LengthUnits units) {
		return this.units == null ? space.toLengthUnits(value, units) : this.units.convertTo(value, units);
	}
}
