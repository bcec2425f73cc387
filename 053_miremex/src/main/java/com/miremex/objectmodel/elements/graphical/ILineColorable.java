package com.miremex.objectmodel.elements.graphical;


/**
 * An element with a line color given as code.
 */
public interface ILineColorable {

    String getLineColorCode();

    void setLineColorCode(String lineColorCode);

    Integer getLineColor();
}
