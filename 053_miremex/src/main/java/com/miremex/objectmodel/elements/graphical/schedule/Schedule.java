/*
 * Stores a schedule element's settings. They cover how its time is given (representation, repeat
 * period, time units, snapping and first day of week), what it yields (value type, unit and
 * default value), the code run as its action, and its data. That data is either owned interval and
 * exception lists or a database flag with a table query. The fields are independent, and nothing
 * here checks that they agree with one another. The two lists are final and returned live, so
 * callers edit them in place.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;
import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A schedule.
 */
public class Schedule extends AbstractGraphicalElement implements OMSchedule {

    /**
     * Unit type and value type are the only settings whose setters belong to OMSchedule; every
     * other setter exists only on this class.
     */
    private UnitType unitType;
    /**
     * ValueTypeEnum supplies the engine constant that generated code uses for onOff, integer or
     * double_.
     */
    private ValueTypeEnum valueType;

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    @Override
    public ValueTypeEnum getValueType() {
        return valueType;
    }

    @Override
    public void setValueType(ValueTypeEnum valueType) {
        this.valueType = valueType;
    }

    private long repeatTime;
    @Override public long getRepeatTime() { return repeatTime; }
    public void setRepeatTime(long repeatTime) { this.repeatTime = repeatTime; }
    private RepresentationTypeEnum representationType;
    @Override public RepresentationTypeEnum getRepresentationType() { return representationType; }
    public void setRepresentationType(RepresentationTypeEnum representationType) { this.representationType = representationType; }
    private RepeatTimeIntervalEnum repeatTimeInterval;
    @Override public RepeatTimeIntervalEnum getRepeatTimeInterval() { return repeatTimeInterval; }
    public void setRepeatTimeInterval(RepeatTimeIntervalEnum repeatTimeInterval) { this.repeatTimeInterval = repeatTimeInterval; }
    /**
     * TimeUnitsIntervalEnum gives each unit a fixed length, for example 86,400,000 ms for days and
     * 2,592,000,000 ms for months, which it counts as 30 days.
     */
    private TimeUnitsIntervalEnum timeUnitsInterval;
    @Override public TimeUnitsIntervalEnum getTimeUnitsInterval() { return timeUnitsInterval; }
    public void setTimeUnitsInterval(TimeUnitsIntervalEnum timeUnitsInterval) { this.timeUnitsInterval = timeUnitsInterval; }
    /**
     * The snap setting is three separate fields (a flag, a count and a unit). Nothing here
     * combines them or clears the count when the flag is off.
     */
    private boolean snapTo;
    @Override public boolean isSnapTo() { return snapTo; }
    public void setSnapTo(boolean snapTo) { this.snapTo = snapTo; }
    private long snapToValue;
    @Override public long getSnapToValue() { return snapToValue; }
    public void setSnapToValue(long snapToValue) { this.snapToValue = snapToValue; }
    private TimeUnitsIntervalEnum snapToTimeUnits;
    @Override public TimeUnitsIntervalEnum getSnapToTimeUnits() { return snapToTimeUnits; }
    public void setSnapToTimeUnits(TimeUnitsIntervalEnum snapToTimeUnits) { this.snapToTimeUnits = snapToTimeUnits; }
    private FirstDayOfWeekEnum firstDayOfWeek;
    @Override public FirstDayOfWeekEnum getFirstDayOfWeek() { return firstDayOfWeek; }
    public void setFirstDayOfWeek(FirstDayOfWeekEnum firstDayOfWeek) { this.firstDayOfWeek = firstDayOfWeek; }
    @CodeField
    @Property("Action")
    private ICodeValue action;
    @Override public ICodeValue getAction() { return action; }
    public void setAction(ICodeValue action) { this.action = action; }
    /**
     * getIntervals returns this final list live. Interval objects cannot change, so altering one
     * means replacing its entry in the list.
     */
    private final List<Interval> intervals = new ArrayList<>();
    /** @return the intervals (or exact moments) of the schedule, in their order */
    public List<Interval> getIntervals() { return intervals; }
    /**
     * The elements are this package's Exception class, not java.lang.Exception, because a type in
     * the same package shadows the implicit java.lang import.
     */
    private final List<Exception> exceptions = new ArrayList<>();
    /** @return the exceptions of the schedule, in their order */
    public List<Exception> getExceptions() { return exceptions; }
    /**
     * This is the only enum setting given a default: intervals, meaning start, end and value
     * triples, until the mode is switched to exactTimes.
     */
    private RepresentationModeEnum representationMode = RepresentationModeEnum.intervals;
    public RepresentationModeEnum getRepresentationMode() { return representationMode; }
    public void setRepresentationMode(RepresentationModeEnum representationMode) { this.representationMode = representationMode; }
    private boolean allDayExceptionMode;
    /** @return whether each exception covers whole days (from the start of its start's day to the end of it) */
    @Override public boolean isAllDayExceptionMode() { return allDayExceptionMode; }
    public void setAllDayExceptionMode(boolean allDayExceptionMode) { this.allDayExceptionMode = allDayExceptionMode; }
    /**
     * The default value is kept as source text rather than a parsed number, like the String values
     * of Interval and Exception.
     */
    private String defaultValue;
    /** @return the value of the schedule outside its intervals, as code */
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    private IUnitEnum unitOfValue;
    public IUnitEnum getUnitOfValue() { return unitOfValue; }
    public void setUnitOfValue(IUnitEnum unitOfValue) { this.unitOfValue = unitOfValue; }
    private boolean loadFromDatabase;
    @Override public boolean isLoadFromDatabase() { return loadFromDatabase; }
    public void setLoadFromDatabase(boolean loadFromDatabase) { this.loadFromDatabase = loadFromDatabase; }
    /**
     * This may stay null even when loadFromDatabase is true, because nothing here links the two
     * fields.
     */
    private OMDatabaseTableQuery intervalsQuery;
    /** @return the query of the model database the intervals are loaded with */
    public OMDatabaseTableQuery getIntervalsQuery() { return intervalsQuery; }
    public void setIntervalsQuery(OMDatabaseTableQuery intervalsQuery) { this.intervalsQuery = intervalsQuery; }
}
