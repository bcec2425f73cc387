/*
 * Contract for one element type: createGenerator returns that type's stub writer.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface StubProvider<T extends OMAbstractModelElement> {
    CodeWriter<T> createGenerator();
}
