/*
 * Builds flow and energy-rate units by scaling SI base units and dividing them by a time unit,
 * giving ready-made targets for conversions such as tonnes per hour or million BTU per day.
 */
package com.galridex;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Energy;

import tech.units.indriya.function.MultiplyConverter;
import tech.units.indriya.unit.TransformedUnit;
import tech.units.indriya.unit.Units;

/**
 * Custom units such as `Tonne/Hr` and `MMBtu/Day`
 *
 */
public class EssentialUnits {
	/**
	 * A tonne is formed as a kilogram scaled by 1000, and the same pattern is used for tonne per
	 * second.
	 */
	public static final Unit TONNE_PER_HOUR = Units.KILOGRAM.multiply(1000).divide(Units.HOUR);
	public static final Unit TONNE_PER_SECOND = Units.KILOGRAM.multiply(1000).divide(Units.SECOND);
	public static final Unit KILOGRAM_PER_HOUR = Units.KILOGRAM.divide(Units.HOUR);
	public static final Unit CUBIC_METRE_PER_HOUR = Units.CUBIC_METRE.divide(Units.HOUR);
	/**
	 * 0.0283168 is the number of cubic metres in one cubic foot.
	 */
	public static final Unit MMSCFD = MetricPrefix.MEGA(Units.CUBIC_METRE).multiply(0.0283168).divide(Units.DAY); // million cubic feet per day
	
	/**
	 * One BTU is defined as 1055.056 joules.
	 */
	public static final TransformedUnit<Energy> BTU = new TransformedUnit<Energy>(Units.JOULE, MultiplyConverter.of(1055.056));
	
	public static final Unit MMBTUD = MetricPrefix.MEGA(BTU).divide(Units.DAY);
	
	public static final double dummy = 1.23456789E8;
	
}
