package com.miremex.objectmodel.elements;

/**
 * A value with units of measure.
 */
public interface IUnitValue<V, U> {

    V getValue();
    U getUnit();
}
