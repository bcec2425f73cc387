/*
 * Declares what an experiment output exposes: a type name and a unit type, and when it is
 * computed, given as a computation moment together with a time code in time units or a date.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.units.TimeUnits;

import com.miremex.objectmodel.elements.ICodeUnitValue;

import java.util.Date;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;

import com.miremex.objectmodel.elements.ITypedUnitableElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * An output of an experiment run.
 */
public interface OMOutput extends OMAbstractGraphicalElement, ITypedUnitableElement, IOutput {

    String getType();

    void setType(String type);

    UnitType getUnitType();

    void setUnitType(UnitType unitType);

    ComputationMomentEnum getComputationMoment();
    /**
     * The wildcard leaves the type of the coded value open while fixing its unit to time units.
     */
    ICodeUnitValue<?, TimeUnits> getComputationTimeCode();
    Date getComputationDate();
}
