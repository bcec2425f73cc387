package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * An output of an experiment run.
 */
public class Output extends AbstractGraphicalElement implements OMOutput {

    private String type;
    private UnitType unitType;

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
}
