/*
 * Adds a unit enum value to a CodeValue's code. copy swaps the code but keeps the unit, and
 * getValue and toNotUnitValue drop the unit by wrapping the same code in a new plain CodeValue.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * A value given as a piece of Java code, in a unit.
 */
public class CodeUnitValue<U extends IUnitEnum> extends CodeValue implements ICodeUnitValue<CodeUnitValue<U>, U> {

    private final U unit;

    public CodeUnitValue(String code, U unit) {
        super(code);
        this.unit = unit;
    }

    @Override
    public U getUnit() {
        return unit;
    }

    @Override
    public CodeUnitValue<U> copy(String code) {
        return new CodeUnitValue<>(code, unit);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals already needs the exact same class, so instanceof only guards the cast; a
        // plain CodeValue with the same code is never equal to this.
        return super.equals(o) && o instanceof CodeUnitValue && Objects.equals(unit, ((CodeUnitValue<?>) o).unit);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(unit);
    }

    @Override
    public String toString() {
        return getCode() + " " + unit;
    }

    /**
     * @return the code without its units
     */
    @Override
    public ICodeValue getValue() {
        return toNotUnitValue();
    }

    @Override
    public ICodeValue toNotUnitValue() {
        return new CodeValue(getCode());
    }
}
