package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a text color.
 */
public interface ITextColorable {

    Integer getTextColor();
}
