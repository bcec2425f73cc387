package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A predefined value offered by a parameter's editor control (e.g. an item of a combo box); its
 * name is the label shown.
 */
public interface OMPredefParamValue extends OMAbstractModelElement {

    ICodeValue getValue();

    void setValue(ICodeValue value);
}
