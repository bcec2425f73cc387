package com.miremex.objectmodel.elements.graphical;


/**
 * An element with a fill color given as code.
 */
public interface IFillable {

    String getFillColorCode();

    void setFillColorCode(String fillColorCode);
}
