/*
 * Immutable value holder for a code place: the constructor stores the element, property name,
 * offset and length, and the getters return them unchanged. Moving a place therefore means
 * building a new instance, as ICodePlaceCreator.changeOffset does.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class CodePlaceImpl implements ICodePlace {

    private final OMAbstractModelElement element;
    private final String propertyName;
    private final int offset;
    private final int length;

    /**
     * No checks are made, so a null element or a negative offset or length is stored as given.
     */
    public CodePlaceImpl(OMAbstractModelElement element, String propertyName, int offset, int length) {
        this.element = element;
        this.propertyName = propertyName;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public OMAbstractModelElement getElement() {
        return element;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLength() {
        return length;
    }
}
