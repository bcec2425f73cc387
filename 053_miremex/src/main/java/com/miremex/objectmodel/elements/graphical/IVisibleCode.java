package com.miremex.objectmodel.elements.graphical;


/**
 * An element shown only while the code of its visibility gives true.
 */
public interface IVisibleCode {

    String getVisibleCode();

    void setVisibleCode(String visibleCode);
}
