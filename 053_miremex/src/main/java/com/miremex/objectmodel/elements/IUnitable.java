package com.miremex.objectmodel.elements;

/**
 * An element whose value has a unit (as text) that may be checked.
 */
public interface IUnitable {
    String getUnit();

    void setUnit(String unit);

    boolean isUseUnits();

    void setUseUnits(boolean useUnits);
}
