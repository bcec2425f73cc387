package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An element with a line color given as code.
 */
public interface ILineColorable {

    ICodeValue getLineColorCode();

    void setLineColorCode(ICodeValue lineColorCode);

    Integer getLineColor();
}
