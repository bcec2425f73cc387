package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A schedule.
 */
public class Schedule extends AbstractGraphicalElement implements OMSchedule {

    private UnitType unitType;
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
    private TimeUnitsIntervalEnum timeUnitsInterval;
    @Override public TimeUnitsIntervalEnum getTimeUnitsInterval() { return timeUnitsInterval; }
    public void setTimeUnitsInterval(TimeUnitsIntervalEnum timeUnitsInterval) { this.timeUnitsInterval = timeUnitsInterval; }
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
    private ICodeValue action;
    @Override public ICodeValue getAction() { return action; }
    public void setAction(ICodeValue action) { this.action = action; }
}
