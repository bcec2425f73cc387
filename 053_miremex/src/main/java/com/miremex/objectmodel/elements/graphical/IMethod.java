package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An element generated as a method (function, dynamic parameter).
 */
public interface IMethod extends OMAbstractModelElement {

    ReturnModificatorEnum getReturnModificator();
    String getReturnType();
}
