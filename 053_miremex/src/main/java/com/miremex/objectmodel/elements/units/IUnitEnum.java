package com.miremex.objectmodel.elements.units;

/**
 * A unit of measure of model values; implemented by the unit enums of each kind.
 */
public interface IUnitEnum {

    String name();

    /**
     * @return the kind of quantity the unit measures
     */
    UnitType getType();
}
