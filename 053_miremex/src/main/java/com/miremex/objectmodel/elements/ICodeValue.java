package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * A value given as Java code written by the user.
 */
public interface ICodeValue {

    /**
     * @return the code; may be null or empty when no value is given
     */
    String getCode();

    /**
     * @return whether the value holds no code (only blanks and comments, or nothing)
     */
    default boolean isEmpty() {
        return ModelUtilities.isEmpty(this);
    }
}
