/*
 * Holds an event's recurrence: whether the first occurrence is given by a model time or a date,
 * the time code, the date and the period code. This class offers setters only for the time code
 * and the period code, with none for occurrenceAtTime or occurrenceDate.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Date;

/**
 * When an event recurs: its first occurrence, at a model time or a date, and its period.
 */
public class RecurringEventProperties extends com.miremex.objectmodel.elements.AbstractModelElement implements OMRecurringEventProperties {

    /**
     * Starts true, so by default the time code, not the date, gives the first occurrence.
     */
    private boolean occurrenceAtTime = true;
    /**
     * Null unless assigned, which matches the default of using the time code.
     */
    private Date occurrenceDate;
    private ICodeUnitValue<?, TimeUnits> occurrenceTimeCode;
    private ICodeUnitValue<?, TimeUnits> recurrenceCode;

    @Override
    public boolean isOccurrenceAtTime() {
        return occurrenceAtTime;
    }

    @Override
    public Date getOccurrenceDate() {
        return occurrenceDate;
    }

    /**
     * OMRecurringEventProperties does not declare this setter, so setting the first occurrence
     * time needs the concrete type.
     */
    public void setOccurrenceTimeCode(ICodeUnitValue<?, TimeUnits> occurrenceTimeCode) {
        this.occurrenceTimeCode = occurrenceTimeCode;
    }

    @Override
    public ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode() {
        return occurrenceTimeCode;
    }

    @Override
    public ICodeUnitValue<?, TimeUnits> getRecurrenceCode() {
        return recurrenceCode;
    }

    @Override
    public void setRecurrenceCode(ICodeUnitValue<?, TimeUnits> recurrenceCode) {
        this.recurrenceCode = recurrenceCode;
    }
}
