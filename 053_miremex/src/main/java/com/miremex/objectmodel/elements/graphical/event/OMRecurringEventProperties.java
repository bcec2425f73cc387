package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Date;

/**
 * Recurrence of an event.
 */
public interface OMRecurringEventProperties extends com.miremex.objectmodel.elements.OMAbstractModelElement {

    /**
     * @return true if the first occurrence is given as a model time
     *         ({@link #getOccurrenceTimeCode()}), false if as a date ({@link #getOccurrenceDate()})
     */
    boolean isOccurrenceAtTime();

    Date getOccurrenceDate();

    ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode();

    /**
     * @return the period between occurrences
     */
    ICodeUnitValue<?, TimeUnits> getRecurrenceCode();

    void setRecurrenceCode(ICodeUnitValue<?, TimeUnits> recurrenceCode);
}
