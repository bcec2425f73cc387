package com.miremex.objectmodel.elements;

/**
 * A value given as Java code written by the user.
 */
public interface ICodeValue {

    /**
     * @return the code; may be null or empty when no value is given
     */
    String getCode();
}
