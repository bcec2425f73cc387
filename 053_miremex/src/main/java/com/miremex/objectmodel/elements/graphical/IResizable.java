package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a size.
 */
public interface IResizable {
}
