package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An element with a fill color given as code.
 */
public interface IFillable {

    ICodeValue getFillColorCode();

    void setFillColorCode(ICodeValue fillColorCode);
}
