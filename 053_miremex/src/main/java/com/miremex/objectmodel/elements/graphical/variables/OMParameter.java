package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.references.OMDimensionReference;

import com.miremex.objectmodel.elements.ITypedUnitableElement;

import com.miremex.objectmodel.elements.ICustomModifierCode;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.List;

/**
 * A parameter: a value given from outside when an agent is created.
 */
public interface OMParameter extends OMVariable, IInput, ICustomModifierCode, ITypedUnitableElement {

    ICodeValue getDefaultValue();

    void setDefaultValue(ICodeValue defaultValue);

    ModificatorEnum getModificator();

    void setModificator(ModificatorEnum modificator);

    /**
     * @return the kind of quantity of the value; NONE for a value without units
     */
    UnitType getUnitType();

    void setUnitType(UnitType unitType);

    void setUnitOfValue(IUnitEnum unit);

    /**
     * @return the code run when the value changes
     */
    String getOnChangeCode();

    void setOnChangeCode(String onChangeCode);

    /**
     * @return the arguments of a parameter generated as a method
     */
    List<MethodArgument> getArguments();

    /**
     * @return how the parameter is edited in the properties of an agent
     */
    OMParameterEditor getParamEditor();

    boolean isSystemDynamicsArray();

    List<OMDimensionReference> getDimensions();

    /**
     * @return the dimensions of a system-dynamics array parameter (the list {@link #getDimensions()} gives)
     */
    List<OMDimensionReference> getDimensionReferences();
}
