/*
 * Holds a parameter's default value, units, on-change code, method arguments and system-dynamics
 * dimensions, plus one editor object created with it and bound to it as parent. The default value
 * also stores the units: getUnitOfValue reads the unit out of it, and setUnitOfValue switches it
 * between a plain value and a unit-carrying value while keeping its code. Parameters order by
 * name.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import com.miremex.objectmodel.elements.ICodeUnitValue;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of an agent type or experiment.
 */
public class Parameter extends Variable implements OMParameter, Comparable<Parameter> {

    @CodeField
    @Property("Default Value")
    private ICodeValue defaultValue;
    private ModificatorEnum modificator = ModificatorEnum.STATIC;
    private UnitType unitType = UnitType.NONE;
    @CodeField
    @Property("On Change Code")
    private String onChangeCode;
    private List<MethodArgument> arguments = new ArrayList<>();
    private final ParameterEditor paramEditor = new ParameterEditor();

    public Parameter() {
        // Links the editor back to its parameter before anyone can reach it through
        // getParamEditor.
        paramEditor.setParent(this);
    }

    /**
     * @return the label of the parameter's editor; empty if it has none
     */
    public static String getParameterEditorLabel(Parameter parameter) {
        // A null label becomes an empty string, so callers need no null check.
        String label = parameter.getParamEditor().getLabel();
        return label != null ? label : "";
    }

    @Override
    public ParameterEditor getParamEditor() {
        return paramEditor;
    }

    @Override
    public ICodeValue getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(ICodeValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ModificatorEnum getModificator() {
        return modificator;
    }

    @Override
    public void setModificator(ModificatorEnum modificator) {
        this.modificator = modificator;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    @Override
    public String getOnChangeCode() {
        return onChangeCode;
    }

    @Override
    public void setOnChangeCode(String onChangeCode) {
        this.onChangeCode = onChangeCode;
    }

    @Override
    public List<MethodArgument> getArguments() {
        return arguments;
    }

    public void setArguments(List<MethodArgument> arguments) {
        // Copies the given list, so later changes to the caller's list do not reach the parameter;
        // the argument must not be null.
        this.arguments = new ArrayList<>(arguments);
    }

    private boolean systemDynamicsArray;
    @Override public boolean isSystemDynamicsArray() { return systemDynamicsArray; }
    public void setSystemDynamicsArray(boolean systemDynamicsArray) { this.systemDynamicsArray = systemDynamicsArray; }

    /**
     * @return the units the default value is given in, or null if it has none
     */
    @Override
    public IUnitEnum getUnitOfValue() {
        // Any default value that is not an ICodeUnitValue, including null, yields null.
        return defaultValue instanceof ICodeUnitValue ? (IUnitEnum) ((ICodeUnitValue<?, ?>) defaultValue).getUnit() : null;
    }

    /**
     * Gives the default value in these units (its code kept); null leaves a plain value.
     */
    public void setUnitOfValue(IUnitEnum unit) {
        // E.g. default "5" with unit U becomes CodeUnitValue("5", U); passing null afterwards
        // turns it back into CodeValue("5").
        String code = defaultValue != null ? defaultValue.getCode() : "";
        defaultValue = unit != null ? new CodeUnitValue<>(code, unit) : new CodeValue(code);
    }

    private final List<OMDimensionReference> dimensions = new ArrayList<>();
    /** The dimensions of a system-dynamics array parameter. */;
    /**
     * Both getters return the same live list, so a change made through either is seen by the
     * other.
     */
    @Override public List<OMDimensionReference> getDimensions() { return dimensions; }
    @Override public List<OMDimensionReference> getDimensionReferences() { return dimensions; }

    /** Parameters sort by name (a parameter-variation experiment orders the parameters it varies so). */
    @Override
    public int compareTo(Parameter other) {
        // Uses String.compareTo, so the order is case-sensitive by UTF-16 code unit (e.g. "Rate"
        // sorts before "alpha"); both names must be non-null.
        return getName().compareTo(other.getName());
    }
}
