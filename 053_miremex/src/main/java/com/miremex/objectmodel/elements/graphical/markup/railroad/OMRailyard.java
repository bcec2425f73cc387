package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * A rail yard as the object model's users name it (see {@link Railyard}).
 */
public interface OMRailyard {
}
