/*
 * Annotation whose value chooses a Label, with customText defaulting to empty. No retention is
 * declared, so it stays only at CLASS level and cannot be read by runtime reflection. Each label's
 * text is fixed at enum initialization, taken either from a unit's getName or from a given string.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Alias type to the {@link String} that will be marked differently in auto-completion proposals.
 * 
 * @exclude
 */
@MireMexInternalAPI
public @interface MireMexCustomProposalType
{
	/**
	 * Label to be displayed in the hint
	 */
	Label value();

	/**
	 * @return Custom text to display hint.
	 */
	String customText() default "";

	/**
	 * @exclude
	 */
	@MireMexInternalAPI
	public enum Label
	{
		MILLISECOND(TimeUnits.MILLISECOND),
		SECOND(TimeUnits.SECOND),
		MINUTE(TimeUnits.MINUTE),
		HOUR(TimeUnits.HOUR),
		DAY(TimeUnits.DAY),
		WEEK(TimeUnits.WEEK),
		MONTH(TimeUnits.MONTH),
		YEAR(TimeUnits.YEAR),
		PER_MILLISECOND(RateUnits.PER_MILLISECOND),
		PER_SECOND(RateUnits.PER_SECOND),
		PER_MINUTE(RateUnits.PER_MINUTE),
		PER_HOUR(RateUnits.PER_HOUR),
		PER_DAY(RateUnits.PER_DAY),
		PER_WEEK(RateUnits.PER_WEEK),
		PER_MONTH(RateUnits.PER_MONTH),
		PER_YEAR(RateUnits.PER_YEAR),
		MILLIMETER(LengthUnits.MILLIMETER),
		CENTIMETER(LengthUnits.CENTIMETER),
		METER(LengthUnits.METER),
		KILOMETER(LengthUnits.KILOMETER),
		INCH(LengthUnits.INCH),
		FOOT(LengthUnits.FOOT),
		YARD(LengthUnits.YARD),
		MILE(LengthUnits.MILE),
		NAUTICAL_MILE(LengthUnits.NAUTICAL_MILE),
		SQ_MILLIMETER(AreaUnits.SQ_MILLIMETER),
		SQ_CENTIMETER(AreaUnits.SQ_CENTIMETER),
		SQ_METER(AreaUnits.SQ_METER),
		SQ_KILOMETER(AreaUnits.SQ_KILOMETER),
		SQ_INCH(AreaUnits.SQ_INCH),
		SQ_FOOT(AreaUnits.SQ_FOOT),
		SQ_YARD(AreaUnits.SQ_YARD),
		SQ_MILE(AreaUnits.SQ_MILE),
		SQ_NAUTICAL_MILE(AreaUnits.SQ_NAUTICAL_MILE),
		MPS(SpeedUnits.MPS),
		KPH(SpeedUnits.KPH),
		FPS(SpeedUnits.FPS),
		FPM(SpeedUnits.FPM),
		MPH(SpeedUnits.MPH),
		KN(SpeedUnits.KN),
		MPS_SQ(AccelerationUnits.MPS_SQ),
		FPS_SQ(AccelerationUnits.FPS_SQ),
		/**
		 * MTU has no unit object, so it takes the String constructor with literal text.
		 */
		MTU("model time units"),
		PIXEL(AnalysisMessages.pixelLabel),
		POPULATION(AnalysisMessages.populationLabel),
		/**
		 * The cast picks the String constructor, because a bare null would match both constructors
		 * and be ambiguous. CUSTOM's text is null, so getText returns null for it.
		 */
		CUSTOM((String)null);

		private final String text;

		Label(String text)
		{
			this.text = text;
		}

		Label(IUnits<?> unit)
		{
			text = unit.getName();
		}

		public final String getText()
		{
			return text;
		}
	}
}
