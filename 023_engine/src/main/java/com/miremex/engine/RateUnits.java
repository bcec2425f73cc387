/*
 * Each rate unit pairs a TimeUnits value with a display name. Conversions between rates are
 * derived from the underlying time units rather than stored separately.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of rate measurements.
 */
public enum RateUnits implements IUnits<RateUnits>
{
	PER_MILLISECOND(  TimeUnits.MILLISECOND, AnalysisMessages.PER_MILLISECOND_NAME),
	PER_SECOND     (  TimeUnits.SECOND     , AnalysisMessages.PER_SECOND_NAME),
	PER_MINUTE     (  TimeUnits.MINUTE     , AnalysisMessages.PER_MINUTE_NAME),
	PER_HOUR       (  TimeUnits.HOUR       , AnalysisMessages.PER_HOUR_NAME),
	PER_DAY        (  TimeUnits.DAY        , AnalysisMessages.PER_DAY_NAME),
	PER_WEEK       (  TimeUnits.WEEK       , AnalysisMessages.PER_WEEK_NAME),
	PER_MONTH      (  TimeUnits.MONTH      , AnalysisMessages.PER_MONTH_NAME),
	PER_YEAR       (  TimeUnits.YEAR       , AnalysisMessages.PER_YEAR_NAME);
	;
	
	private RateUnits(final TimeUnits units, final String name)
	{
		this.timeUnits = units;
		this.unitName = name;
	}
	
	/**
	 * Returns the TimeUnits used to define this rate unit.<br>
	 * For example, for rate unit "Per second", it'll return "second".
	 */
	@MireMexInternalAPI
	public final TimeUnits getTimeUnits()
	{
		return timeUnits;
	}
	
	@Override
	public final String getName()
	{
		return unitName;
	}

	@Override
	public final double modifier(RateUnits otherUnits)
	{
		// A rate is per unit of time, so it scales inversely to its time unit. If the time-unit
		// modifier is m, the rate modifier is 1/m.
		return 1d / this.timeUnits.modifier(otherUnits.timeUnits);
	}
	
	@Override
	public final double convertTo(final double value, final RateUnits otherUnits)
	{
		// Multiplies by the factor from modifier, so converting to the same unit should leave
		// value unchanged if the time-unit modifier is 1 there.
		return value * modifier(otherUnits);
	}
	
	private final TimeUnits timeUnits;
	
	private final String unitName;
}
