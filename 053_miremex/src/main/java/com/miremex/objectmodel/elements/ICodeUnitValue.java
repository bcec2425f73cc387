package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A value given as code together with the unit it is measured in.
 *
 * @param <V> the kind of value
 * @param <U> the unit enum
 */
public interface ICodeUnitValue<V, U extends IUnitEnum> extends ICodeValue {

    U getUnit();

    ICodeValue getValue();
    ICodeValue toNotUnitValue();
}
