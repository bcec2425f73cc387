/*
 * Stores an experiment output's settings as plain fields behind the OMOutput getters: its type
 * name, its unit type, when it is computed, an optional embedded object reference and the unit of
 * its value. The setters only assign, so nothing here checks that the moment, the time code and
 * the date agree with one another.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import com.miremex.objectmodel.elements.units.TimeUnits;

import com.miremex.objectmodel.elements.ICodeUnitValue;

import java.util.Date;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An output of an experiment run.
 */
public class Output extends AbstractGraphicalElement implements OMOutput {

    private String type;
    /**
     * Starts at UnitType.NONE rather than null, so a new output reports no unit type until one is
     * set.
     */
    private UnitType unitType = UnitType.NONE;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    /**
     * Has no default, so the moment is null until set.
     */
    private ComputationMomentEnum computationMoment;
    @Override public ComputationMomentEnum getComputationMoment() { return computationMoment; }
    public void setComputationMoment(ComputationMomentEnum computationMoment) { this.computationMoment = computationMoment; }
    /**
     * The CodeField and Property annotations mark this field as code and give its property name;
     * the field stays null until set.
     */
    @CodeField
    @Property("Computation Time Code")
    private ICodeUnitValue<?, TimeUnits> computationTimeCode;
    @Override public ICodeUnitValue<?, TimeUnits> getComputationTimeCode() { return computationTimeCode; }
    public void setComputationTimeCode(ICodeUnitValue<?, TimeUnits> computationTimeCode) { this.computationTimeCode = computationTimeCode; }
    private Date computationDate;
    @Override public Date getComputationDate() { return computationDate; }
    public void setComputationDate(Date computationDate) { this.computationDate = computationDate; }

    /** The embedded object whose output this is, when the output is read through one; else null. */
    private OMItemReference<OMEmbeddedObject> embeddedObjectReference;
    /**
     * This class has no setter for the reference, so it keeps whatever value it holds, null by
     * default.
     */
    public OMItemReference<OMEmbeddedObject> getEmbeddedObjectReference() { return embeddedObjectReference; }

    private IUnitEnum unitOfValue;
    @Override public IUnitEnum getUnitOfValue() { return unitOfValue; }
    public void setUnitOfValue(IUnitEnum unitOfValue) { this.unitOfValue = unitOfValue; }
}
