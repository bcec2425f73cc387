package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A span of generated code tied to one property of one element, measured in characters.
 */
public interface ICodePlace extends ISourceMarker {

    /** Get the element that manages the code */
    OMAbstractModelElement getElement();

    /** Get property name that manages the code */
    String getPropertyName();

    /** Get start character position of the code */
    int getOffset();

    /** Get code length in characters */
    int getLength();

}
