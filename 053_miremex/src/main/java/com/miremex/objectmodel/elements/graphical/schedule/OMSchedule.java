/*
 * Declares what a schedule exposes: its unit and value types, which are the only settings with
 * setters here, and read-only access to its repeat, representation, snap, first-day-of-week,
 * action, database and exception-mode settings. It joins the graphical-element contract with
 * IEngineClassPresenter.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A schedule.
 */
public interface OMSchedule extends OMAbstractGraphicalElement, IEngineClassPresenter {

    UnitType getUnitType();

    void setUnitType(UnitType unitType);

    ValueTypeEnum getValueType();

    void setValueType(ValueTypeEnum valueType);

    long getRepeatTime();
    RepresentationTypeEnum getRepresentationType();
    RepeatTimeIntervalEnum getRepeatTimeInterval();
    TimeUnitsIntervalEnum getTimeUnitsInterval();
    boolean isSnapTo();
    long getSnapToValue();
    TimeUnitsIntervalEnum getSnapToTimeUnits();
    FirstDayOfWeekEnum getFirstDayOfWeek();
    ICodeValue getAction();
    boolean isLoadFromDatabase();
    boolean isAllDayExceptionMode();
}
