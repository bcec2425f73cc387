/*
 * Pairs an unchangeable value with its unit, both of any type; toString joins them with a space,
 * so value 5 with unit "m" prints as "5 m".
 */
package com.miremex.objectmodel.elements;

/**
 * A value with units of measure.
 */
public class UnitValue<V, U> implements IUnitValue<V, U> {

    private final V value;
    private final U unit;

    public UnitValue(V value, U unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public U getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
