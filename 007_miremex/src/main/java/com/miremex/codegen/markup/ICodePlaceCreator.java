/*
 * Abstraction over building code places. The default changeOffset copies a place's element,
 * property and length into a new place with only the offset replaced.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface ICodePlaceCreator {

    ICodePlace newCodePlace(OMAbstractModelElement element, String propertyName, int offset, int length);

    default ICodePlace changeOffset(ICodePlace place, int offset) {
        return newCodePlace(place.getElement(), place.getPropertyName(), offset, place.getLength());
    }

}
