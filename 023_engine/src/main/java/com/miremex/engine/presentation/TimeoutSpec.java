package com.miremex.engine.presentation;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.LocaleSupport;
import com.miremex.engine.internal.UiMessages;

import java.util.Calendar;
import java.util.Date;

/**
 * A time span specification that is a value in simulation units or in some units
 * listed in {@link #unitLabels}.
 * 
 * This class stores the current settings of the specification and can be saved
 * for later restoring by the method {@link #setState(boolean, String, Date, String, int)}.
 */
class TimeoutSpec {
	
	/**
	 * Names of the units for a time span.
	 */
	static final String[] unitLabels = {
		UiMessages.modelTimeUnits,	UiMessages.milliseconds,	
		UiMessages.seconds, UiMessages.minutes,	
		UiMessages.hours, UiMessages.days,
		UiMessages.weeks, UiMessages.months,
		UiMessages.years
	};			

	/**
	 * Units by their indices in the array {@link #unitLabels};
	 */
	private static final TimeUnits[] units = {
		null, 					// first label means that simulation units are used
		TimeUnits.MILLISECOND,	// second label	
		TimeUnits.SECOND,	
		TimeUnits.MINUTE,	
		TimeUnits.HOUR,	
		TimeUnits.DAY,	
		TimeUnits.WEEK,	
		TimeUnits.MONTH,	
		TimeUnits.YEAR 			// last label
	};
	
	/**
	 * Duration of a given unit ( the array {@link #unitLabels} ) in milliseconds.
	 */
	private static final long[] unitMillis = {
		-1, 						// first label means that simulation units are used (result value -1 is used for info only)
		1,							// second label	
		1000,	
		1000*60,	
		1000*60*60,	
		1000*60*60*24,	
		1000*60*60*24*7,	
		1000L*60*60*24*30,	
		1000L*60*60*24*365	
	};
	
	/**
	 * Description for the specification to show to user.
	 * @return description for the specification
	 */
	String describe() {
		return amountText + " " + unitLabels[unitIndex];
	}
	
	/**
	 * Checks if the specification is enabled.
	 * @return true if the specification is enabled
	 */
	boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Calculates the timeout.
	 * @param sim experiment
	 */
	double getTimeout(ExperimentSimulation<?> sim) {
		// Index 0 means the amount is already in model time units.
		if (unitIndex == 0) {
			return amount;
		}
		if (sim.getEngine().isCalendarDateUsed()) {
			// With a calendar, month and year lengths depend on the date, so the experiment does
			// the conversion.
			return sim.toTimeout(units[unitIndex], amount);
		}
		// Fixed conversion: unit milliseconds over model-unit milliseconds. Example: 10 hours with
		// a minute model unit gives 10 × 3,600,000 / 60,000 = 600. Months count as 30 days and
		// years as 365.
		return amount * ((double)unitMillis[unitIndex]/sim.getEngine().getTimeUnit().toMilliseconds());				
	}
	
	/**
	 * Calculates the time value.
	 * @param sim experiment
	 */
	double getTimeValue(ExperimentSimulation<?> sim) {
		// Automatic mode uses the model time value; otherwise the chosen date is converted to
		// model time.
		return automatic ? value : sim.dateToTime(date);
	}

	/**
	 * Sets interim enabled flag.
	 * @param enabled new interim state to set
	 */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Initializes the time value and the date from the engine state if they are not set yet.
	 */
	void initDefaults(Engine engine) {
		// Only the first call records whether the engine uses a calendar; later calls keep that
		// result.
		if ( calendarUsed == null ) {
			this.calendarUsed = engine.isCalendarDateUsed();
		}
		double time = ( engine.getState() == Engine.RUNNING || 
				engine.getState() == Engine.PAUSED) ? 
						engine.time() : 
							engine.getStartTime();

		try {
			// NaN marks a value not yet set; a value that is already set is kept.
			if ( Double.isNaN(value) ) {
				if ( time < 0 ) {
					value = 0;
				}
				else if (time < 1) {
					value = 1;
				}
				else if (time == 1) {
					value = 2;
				}
				else {
					
					// Rounds up to the next multiple of the leading power of ten. Time 347 gives d
					// = 100, t = 4 and value 400. Time 300 equals its own rounding, so it moves on
					// to 400.
					double d = Math.pow( 10, Math.floor( Math.log10( time )));
					double t = Math.ceil(time/d);
					value = Math.floor(t*d + 0.5);
					if (value == time) {
						value = Math.floor((t+1)*d + 0.5);
					}
				}
				// The value never goes beyond the engine stop time.
				value = Math.min( value, engine.getStopTime());
			}
		}
		catch (Exception e) {
			// Any failure falls back to ten units past the current time.
			value = time + 10;
		}

		valueText = String.valueOf(value);
		// Whole numbers drop the decimal part, so "400.0" becomes "400".
		if ( valueText.endsWith(".0") ) {
			valueText = valueText.substring(0, valueText.length() - 2);
		}
		
		try {
			if ( date == null ) {
				
				date = ( engine.getState() == Engine.RUNNING || 
						engine.getState() == Engine.PAUSED) ? 
								engine.date() : 
									engine.getStartDate();

				Calendar c = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
				c.setTime( date );
				
				// Default date: truncate to the model time unit, then step ahead 10 units, or 2
				// for weeks, months and years. Other units keep the current or start date. Month
				// and year periods exceed the int range (30 days is 2,592,000,000 ms), hence the
				// long literals.
				final long period = engine.getTimeUnit().toMilliseconds();
				if ( period == 60*60*1000) {
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					c.add( Calendar.HOUR_OF_DAY, 10 );
				}
				else if ( period == 24*60*60*1000) {
					EngineUtils.resetTimeOfDay(c);
					c.add( Calendar.DAY_OF_MONTH, 10 );
				}
				else if ( period == 60*1000) {
					c.set(Calendar.SECOND, 0 );
					c.set(Calendar.MILLISECOND, 0);
					c.add( Calendar.MINUTE, 10 );
				}
				else if ( period == 7*24*60*60*1000) {
					EngineUtils.resetTimeOfDay(c);
					c.add( Calendar.WEEK_OF_YEAR, 2 );

				}
				else if ( period == 30l*24*60*60*1000) {
					EngineUtils.resetTimeOfDay(c);
					c.add( Calendar.MONTH, 2 );
				}
				else if ( period == 365l*24*60*60*1000) {
					EngineUtils.resetTimeOfDay(c);
					c.add( Calendar.YEAR, 2 );
				}
				else if ( period == 1000 ) {
					c.set(Calendar.MILLISECOND, 0);
					c.add( Calendar.SECOND, 10 );
				}
				else if ( period == 1 ) {
					c.add( Calendar.MILLISECOND, 10 );
				}
				date = c.getTime();
				
				// The date is capped at the stop date when one is set.
				if ( engine.getStopDate() != null && date.after(engine.getStopDate())) {
					date = engine.getStopDate();
				}
			}
		}
		catch( Exception e ) {}
		
	}
	
	/**
	 * Gets the amount text of the timeout.
	 */
	String getAmountText() {
		return amountText;
	}
	
	/** Last known time input field text and timeout amount text */
	private String valueText = "", amountText = "10";
	/** Last known time input field value in default units and timeout amount. */
	private double value = Double.NaN, amount = 10;
	/** Last known time input field value in calendar mode. */
	private Date date = null;
	/** Timeout condition enabled */
	private boolean enabled = false;
	/** Determines whether the calendar date is enabled. */
	private Boolean calendarUsed = null;

	/**
	 * Gets specified time in the specification text (which is usually time value in simulation time units
	 * but potentially can be in other units.
	 * @return specified time (in simulation time units or other units)
	 */
	String getValueText() {
		return valueText;
	}
	
	/**
	 * Checks if the engine uses calendar dates.
	 * @return <code>true</code> for the engine calendar
	 */
	boolean isCalendarUsed() {
		// initDefaults must run first; unboxing a null calendarUsed throws NullPointerException.
		return calendarUsed;
	}

	/* GUI state */
	private boolean automatic = true;
	private int unitIndex = 0;
	
	/**
	 * Checks if the specified time is measured in simulation time units only and not relative to the
	 * real time in the engine calendar.
	 * @return result
	 */
	boolean isAutomatic() {
		return automatic;
	}
	
	/**
	 * Gets specified date value for engine calendar mode.
	 * @return specified date value
	 */
	Date getDate() {
		return date;
	}
	
	/**
	 * Gets the current measuring units by the index in the defined set of units; zero
	 * index means simulation time units.
	 * @return current measuring units
	 */
	int getUnitIndex() {
		return unitIndex;
	}

	/**
	 * Sets the specification settings.
	 * @param automatic <code>true</code> for the specification is set of simulation time units
	 * @param valueText time specified in simulation time units or other time units
	 * @param date specified date for engine calendar mode
	 * @param amountText amount of the selected units
	 * @param unitIndex index of the selected units, zero for simulation time units
	 */

	void setState( boolean automatic, String valueText, Date date, String amountText, int unitIndex) {
		this.automatic = automatic;
		try {
			// Unparsable text leaves the previous value and text unchanged. The same applies to
			// the amount below.
			value = Double.parseDouble( valueText );
			this.valueText = valueText;
		}
		catch( Exception e ) {}
		this.date = date;
		try {
			amount = Double.parseDouble( amountText );
			this.amountText = amountText;
		}
		catch( Exception e ) {}
		// calendarUsed must already be set by initDefaults. The index range is checked only when
		// no calendar is used.
		if ( !calendarUsed && unitIndex >= unitMillis.length ) {
			throw new IllegalArgumentException();
		}
		this.unitIndex = unitIndex; 
	}
}
