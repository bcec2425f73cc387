package com.miremex.engine;

/**
 * A schedule of numeric values given in units (a rate, a speed, a time...).
 */
public class ScheduleWithUnits<U extends IUnits<U>> extends Schedule<Double> {

	private static final long serialVersionUID = 1L;

	private U units;

	public ScheduleWithUnits() {
	}

	public ScheduleWithUnits(U units) {
		this.units = units;
	}

	/**
	 * The units the values of the schedule are given in.
	 */
	public U getUnits() {
		return units;
	}
}
