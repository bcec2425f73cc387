package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A typed element whose value may have units.
 */
public interface ITypedUnitableElement extends ITypedElement {

    UnitType getUnitType();

    void setUnitType(UnitType unitType);
}
