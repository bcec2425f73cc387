package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A schedule.
 */
public class Schedule extends AbstractGraphicalElement implements OMSchedule {

    private UnitType unitType;
    private ValueTypeEnum valueType;

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    @Override
    public ValueTypeEnum getValueType() {
        return valueType;
    }

    @Override
    public void setValueType(ValueTypeEnum valueType) {
        this.valueType = valueType;
    }
}
