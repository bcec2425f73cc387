package com.miremex.engine;

import com.miremex.engine.internal.support.MessageTemplates;

/**
 * Units for rates.
 * Time unit is specified as modifier for rate.
 */
public enum RateUnits implements IUnits<RateUnits> {
    /** Rate in (1/milliseconds) */
    PER_MILLISECOND(TimeUnits.MILLISECOND, MessageTemplates.rateUnitPerMillisecond),
    /** Rate in (1/seconds) */
    PER_SECOND(TimeUnits.SECOND, MessageTemplates.rateUnitPerSecond),
    /** Rate in (1/minutes) */
    PER_MINUTE(TimeUnits.MINUTE, MessageTemplates.rateUnitPerMinute),
    /** Rate in (1/hours) */
    PER_HOUR(TimeUnits.HOUR, MessageTemplates.rateUnitPerHour),
    /** Rate in (1/days) */
    PER_DAY(TimeUnits.DAY, MessageTemplates.rateUnitPerDay),
    /** Rate in (1/weeks) */
    PER_WEEK(TimeUnits.WEEK, MessageTemplates.rateUnitPerWeek),
    /** Rate in (1/months) */
    PER_MONTH(TimeUnits.MONTH, MessageTemplates.rateUnitPerMonth),
    /** Rate in (1/years) */
    PER_YEAR(TimeUnits.YEAR, MessageTemplates.rateUnitPerYear);

    private final TimeUnits timeUnits;
    private final String unitName;

    RateUnits(TimeUnits time_units, String name) {
        this.timeUnits = time_units;
        this.unitName = name;
    }

    @Override
    public String getName() {
        return unitName;
    }

    @Override
    public double modifier(RateUnits dest_units) {
        // Rate is the inverse of time, so the time factor is inverted. If TimeUnits gives 60 for
        // minute to second, PER_MINUTE to PER_SECOND gives 1/60, and 6 per minute becomes 0.1 per
        // second.
        return 1.0 / timeUnits.modifier(dest_units.timeUnits);
    }

    @Override
    public double convertTo(double value, RateUnits dest_units) {
        // Same-unit conversion gives 1.0 / 1.0, so the value is returned unchanged.
        return value * modifier(dest_units);
    }

    /** For internal use */
    @MireMexInternalAPI
    public TimeUnits getTimeUnits() {
        return timeUnits;
    }
}
