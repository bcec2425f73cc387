package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;

import java.io.Serializable;

/**
 * A length of markup (a width, a jib length, a crane height, ...) given either in pixels or in length
 * units; read in pixels through the space of the element it belongs to.
 */
class LengthParameter implements Serializable {
	private static final long serialVersionUID = -4719302740268125566L;

	private double value;
	/** The units of {@link #value}; null when it is in pixels. */
	private LengthUnits units;

	LengthParameter(double value, LengthUnits units) {
		this.value = value;
		this.units = units;
	}

	/** Sets the length in pixels. */
	void setValue(double pixels) {
		value = pixels;
		units = null;
	}

	void setValue(double length, LengthUnits units) {
		value = length;
		this.units = units;
	}

	void set(double length, LengthUnits units) {
		setValue(length, units);
	}

	double getInPixels(AbstractMarkup element) {
		return units == null ? value : element.getSpace().toPixels(value, units);
	}

	double get(Agent space, LengthUnits units) {
		return this.units == null ? space.toLengthUnits(value, units) : this.units.convertTo(value, units);
	}

	/** A length is valid when it is a finite number not below zero. */
	boolean isValid() {
		return 0 <= value && value < Double.POSITIVE_INFINITY;
	}

	@Override
	public String toString() {
		return units == null ? value + " px" : value + " " + units;
	}
}
