package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An element that stands on a level of the space.
 */
public interface ILevelElement {

    /**
     * @return the level the element stands on, or null
     */
    OMLevel getLevel();
}
