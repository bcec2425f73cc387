package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**  
 * Units of modeling time.
 * This enum describes all available units of modeling time used by MireMex.
 * Every enum item stores information about time unit (modifier, name and so on). 
 * Use {@link #modifier(TimeUnits)} or {@link #convertTo(double, TimeUnits)} for converting time units. 
 */
public enum TimeUnits implements IUnits<TimeUnits> {

    /**
     * Milliseconds. Warning: using of milliseconds is NOT recommended due to inaccuracy of time calculations.
     */
    MILLISECOND(.001, AnalysisMessages.MILLISECOND_NAME, 14, true),

    /**
     * Seconds.
     */
    SECOND(1, AnalysisMessages.SECOND_NAME, 13, true),

    /**
     * Minutes (60 sec).
     */
    MINUTE(60, AnalysisMessages.MINUTE_NAME, 12, true),

    /**
     * Hours (3600 sec).
     */
    HOUR(3600, AnalysisMessages.HOUR_NAME, 11, true),

    /**
     * Days (24 hours).
     */
    DAY(86400, AnalysisMessages.DAY_NAME, 5, false),

    /**
     * Weeks (7 days).
     */
    WEEK(604800, AnalysisMessages.WEEK_NAME, 3, false),

    /**
     * Months (30 days). This is a <i>changing time unit</i>. See {@link #isFixedLength()}.
     */
    MONTH(2592000, AnalysisMessages.MONTH_NAME, 2, false),

    /**
     * Years (365 days). This is a <i>changing time unit</i>. See {@link #isFixedLength()}.
     */
    YEAR(31536000, AnalysisMessages.YEAR_NAME, 1, false);

    /**
     * Seconds per time unit represented by this element.
     */
    private final double secondsPerUnit;

    /**
     * Text name of time units element.
     */
    private final String name;

    /**
     * Length of the unit in milliseconds.
     */
    private final long milliseconds;
    
	/**
	 * Legacy numeric code of time units.
	 */
	private final int legacyCode;

	/**
	 * True for MILLISECOND, SECOND, MINUTE and HOUR; false for DAY, WEEK, MONTH and YEAR
	 */
	private final boolean fixedLength;

    /**
     * Creates time unit element with appropriate settings.
     *
     * @param secondsPerUnit amount of seconds per this unit
     * @param name text name of time units element
     * @param legacyCode legacy numeric code of this unit
     * @param fixedLength whether this unit is treated as fixed length
     */
    TimeUnits(double secondsPerUnit, String name, int legacyCode, boolean fixedLength) {
        this.secondsPerUnit = secondsPerUnit;
        this.name = name;
        this.legacyCode = legacyCode;
        // Truncates to whole milliseconds. Every unit here is a whole number of milliseconds, e.g.
        // MILLISECOND gives 1 and YEAR 31536000000, well within long.
        this.milliseconds = (long)(this.secondsPerUnit * 1000);
		this.fixedLength = fixedLength;
    }

    /**
     * Returns standard text name for this units.
     *
     * @return units text name
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Counts modifier for time units conversion.
     * The returned value can be multiplied by a time interval expressed in
     * these units to get an interval length in other units.
     * 
     * Thus returned value will be equal to:
     * <pre>
     *   secondsPerUnit / to.secondsPerUnit
     * </pre>
     * or in other words it is the amount of seconds in this unit divided by 
     * the amount of seconds in other unit.
     * 
     * Modifier value is always positive.
     *
     * @param to units to which modifier should be calculated for current units
     * @return modifier value for conversion from this units into the given units 
     */
    @Override
    public final double modifier(TimeUnits to) {
        // Example: HOUR.modifier(MINUTE) = 3600 / 60 = 60, and MINUTE.modifier(HOUR) = 60 / 3600 =
        // 1/60.
        return secondsPerUnit / to.secondsPerUnit;
    }

	/** 
	 * Converts modeling time units using {@link #modifier(TimeUnits)}.
     * 
	 * @param value  time value to convert
	 * @param to  units to convert time
	 * @return time value in the given units 
	 */
	@Override
	public final double convertTo(double value, TimeUnits to) {
		// Example: HOUR.convertTo(2, MINUTE) = 2 * 60 = 120 minutes.
		return value * modifier(to);
	}

    /**
     * Returns the length of this unit in milliseconds.
     *
     * @return milliseconds per this unit
     */
    @MireMexLegacyAPI
    public final long toMilliseconds() {
        return milliseconds;
    }

	/**
	 * Returns number associated with time units. Old numbered values could stand for time units.
	 * It was in code like:
	 * <pre>
	 * // using a number as time unit
	 * MyAgent.modelTimeUnits.convertTimeValue(5, Constants.SECOND);
	 * </pre>
	 * @return number associated with this time units
	 */
	@MireMexLegacyAPI
	final int getLegacyCode(){
		return legacyCode;
	}

	/**
	 * Returns true for "fixed length" time units: MILLISECOND, SECOND, MINUTE, HOUR.
	 *
	 * @return true if this is a fixed length time unit, false otherwise.
	 */
	@MireMexInternalAPI
	final boolean isFixedLength() {
		return this.fixedLength;
	}
        
        @MireMexLegacyAPI
        @MireMexInternalAPI
        static TimeUnits fromLegacyCode(int legacyCode) {
                // Codes must match the ones passed to the constructors above. Unused numbers such
                // as 4 or 6 to 10 throw.
                switch (legacyCode) {
                        case 1: return YEAR;
                        case 2: return MONTH;
                        case 3: return WEEK;
                        case 5: return DAY;
                        case 11: return HOUR;
                        case 12: return MINUTE;
                        case 13: return SECOND;
                        case 14: return MILLISECOND;
                        default: throw new IllegalArgumentException(AnalysisMessages.UNKNOWN_LEGACY_TIME_UNIT);
                }
        }
}
