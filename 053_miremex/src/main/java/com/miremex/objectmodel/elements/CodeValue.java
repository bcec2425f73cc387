/*
 * Holds one piece of user code, possibly null, and never changes it. Equality and hash go by the
 * code alone, and equality also needs the exact same runtime class, so a subclass value never
 * equals a plain one.
 */
package com.miremex.objectmodel.elements;

import java.util.Objects;

/**
 * A value given as a piece of Java code.
 */
public class CodeValue implements IStringCodeValue {

    private final String code;

    public CodeValue(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public CodeValue copy(String code) {
        return new CodeValue(code);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(code, ((CodeValue) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null code into the text "null" instead of throwing.
        return String.valueOf(code);
    }
}
