package com.miremex.objectmodel.elements;

/**
 * A code value whose code is plain text that can be edited and copied with other text.
 */
public interface IStringCodeValue extends ICodeValue {

    /**
     * @return a value of the same kind (and unit) holding the given code
     */
    IStringCodeValue copy(String code);
}
