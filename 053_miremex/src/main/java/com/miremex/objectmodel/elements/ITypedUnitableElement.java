package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A typed element whose value may have units.
 */
public interface ITypedUnitableElement extends ITypedElement {

    UnitType getUnitType();

    void setUnitType(UnitType unitType);

    /**
     * @return the units the value is given in, or null for a value without units
     */
    IUnitEnum getUnitOfValue();
}
