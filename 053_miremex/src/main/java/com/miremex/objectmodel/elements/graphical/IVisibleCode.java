package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An element shown only while the code of its visibility gives true.
 */
public interface IVisibleCode {

    ICodeValue getVisibleCode();

    void setVisibleCode(ICodeValue visibleCode);
}
