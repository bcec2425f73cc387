package com.miremex.objectmodel.elements.experiment;

/**
 * Unit of the model time.
 */
public enum ModelTimeUnitEnum {
    Millisecond,
    Second,
    Minute,
    Hour,
    Day,
    Week,
    Month,
    Year
}
